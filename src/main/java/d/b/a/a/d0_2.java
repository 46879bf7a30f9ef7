package d.b.a.a;

public final class d0_2 implements Runnable {
    public final o f;

    public d0_2(final o listener) {
        this.f = listener;
    }

    @Override
    public final void run() {
        // The second argument is always null.
        f.a(x_2.m, null);
    }
}
