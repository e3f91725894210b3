// Stand-in for the platform: transactions; the in-memory store has none.
package kd.bos.db.tx;

public class TX {
    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
