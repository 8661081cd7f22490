// Stand-in for the Tapsell ad SDK: the options of a request, which it ignores.
package ir.tapsell.sdk;

public class TapsellAdRequestOptions {
    public TapsellAdRequestOptions(int cacheType) {
    }
}
