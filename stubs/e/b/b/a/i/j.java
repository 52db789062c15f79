// Stand-in for the Drive Android API's MetadataBuffer: a query's results.
package e.b.b.a.i;

import java.util.List;

public class j {
    private final List<i> items;

    j(List<i> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public i get(int index) {
        return items.get(index);
    }

    /** release: the buffer's results are let go */
    public void release() {
        items.clear();
    }
}
