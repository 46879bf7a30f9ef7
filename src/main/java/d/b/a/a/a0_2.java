/*
 * Holds a single string, passed in as productId, fixed at construction.
 */
package d.b.a.a;

public class a0_2 {
    public final String a;

    public a0_2(final String productId) {
        this.a = productId;
    }
}
