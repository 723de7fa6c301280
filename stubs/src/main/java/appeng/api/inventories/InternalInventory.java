// Stand-in for AE2's InternalInventory: a block entity's own slots (the crafter has none).
package appeng.api.inventories;

public interface InternalInventory {
    int size();

    static InternalInventory empty() {
        return () -> 0;
    }
}
