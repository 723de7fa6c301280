// Stand-in for AE2's AccessRestriction: which directions power or items may flow.
package appeng.api.config;

public enum AccessRestriction {
    NO_ACCESS, READ, WRITE, READ_WRITE;

    public boolean canWrite() {
        return this == WRITE || this == READ_WRITE;
    }
}
