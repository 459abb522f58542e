// Stand-in for RecyclerView's package-private FastScroller, with the fields and state setter the library scroll branch uses.
package q3;

import androidx.recyclerview.widget.RecyclerView;

public abstract class FastScroller {
    public int a;
    public int k;
    public int l;
    public int n;
    public int o;
    public int q;
    public int r;
    public RecyclerView s;
    public boolean t;
    public boolean u;
    public int v;

    public abstract void i(int state);
}
