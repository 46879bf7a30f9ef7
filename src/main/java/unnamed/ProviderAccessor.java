package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import n.a.a.a.a1.b.b;
import n.a.a.a.a1.b.g0;

/**
 * Reads one g0 from owner, which must be a b: id 0 via K(), id 1 via Q().
 */
public final class ProviderAccessor extends Lambda implements Function0<g0> {
  public final int id;
  public final Object owner;

  public ProviderAccessor(int i, Object obj) {
    super(0);
    this.id = i;
    this.owner = obj;
  }

  @Override
  public final Object invoke() {
    int i = this.id;
    if (i == 0) {
      g0 descriptor = ((b) this.owner).K();
      // A null result never reaches the caller; the call throws instead.
      if (descriptor != null) {
        return descriptor;
      }
      Intrinsics.j();
      throw null;
    } else if (i == 1) {
      g0 descriptor2 = ((b) this.owner).Q();
      if (descriptor2 != null) {
        return descriptor2;
      }
      Intrinsics.j();
      throw null;
    } else {
      throw null;
    }
  }
}
