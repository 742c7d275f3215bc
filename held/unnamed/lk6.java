/*
 * A kk6 whose c ignores its argument and whose d only defers to kk6.
 */
package unnamed;

public class lk6 extends kk6 {
    public lk6(al6 insets) {
        super(insets);
        insets.a.s();
    }

    @Override
    public void c(al6 insets) {
    }

    @Override
    public void d(int type, zg2 value) {
        super.d(type, value);
    }

    public lk6() {
    }
}
