// Stand-in for the OpenConnect client library's traffic statistics: bytes received and sent.
package app.openconnect.core;

public class VPNStats {

    public long rxBytes;
    public long txBytes;

    public VPNStats() {
    }

    public VPNStats(long rxBytes, long txBytes) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }
}
