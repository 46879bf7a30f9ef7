/*
 * Works as a no-argument function whose result is never null: when the chosen receiver is absent
 * it throws instead of returning null, and an id other than 0 or 1 also throws.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ReceiverParameterDescriptor;

/**
 * Reads one receiver parameter from owner, which must be a CallableDescriptor: id 0 the dispatch
 * receiver, id 1 the extension receiver.
 */
public final class ProviderAccessor extends Lambda<ReceiverParameterDescriptor> implements Function0<ReceiverParameterDescriptor> {
  public final int id;
  public final Object owner;

  public ProviderAccessor(int i, Object obj) {
    super(0);
    this.id = i;
    this.owner = obj;
  }

  @Override
  public final ReceiverParameterDescriptor invoke() {
    int i = this.id;
    if (i == 0) {
      ReceiverParameterDescriptor descriptor = ((CallableDescriptor) this.owner).getDispatchReceiverParameter();
      if (descriptor != null) {
        return descriptor;
      }
      // A callable without a dispatch receiver, such as a top-level function, ends here with a
      // NullPointerException; the throw null that follows gives the branch a closing statement
      // that Java accepts.
      Intrinsics.throwNpe();
      throw null;
    } else if (i == 1) {
      ReceiverParameterDescriptor descriptor2 = ((CallableDescriptor) this.owner).getExtensionReceiverParameter();
      if (descriptor2 != null) {
        return descriptor2;
      }
      // Reached for any callable that is not an extension, since it has no extension receiver.
      Intrinsics.throwNpe();
      throw null;
    } else {
      throw null;
    }
  }
}
