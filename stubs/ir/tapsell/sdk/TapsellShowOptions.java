// Stand-in for the Tapsell ad SDK: the options of showing an ad, which it ignores.
package ir.tapsell.sdk;

public class TapsellShowOptions {
    public void setBackDisabled(boolean backDisabled) {
    }

    public void setShowDialog(boolean showDialog) {
    }

    public void setImmersiveMode(boolean immersiveMode) {
    }

    public void setRotationMode(int rotationMode) {
    }
}
