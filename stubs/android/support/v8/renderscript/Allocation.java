// Stand-in for android.support.v8.renderscript.Allocation: hands on to android.renderscript.Allocation.
package android.support.v8.renderscript;

import android.graphics.Bitmap;
import android.renderscript.Type;

public class Allocation {
    public static final int USAGE_SCRIPT = android.renderscript.Allocation.USAGE_SCRIPT;

    /**
     * Only MIPMAP_NONE exists here; the support enum also has MIPMAP_FULL and
     * MIPMAP_ON_SYNC_TO_TEXTURE.
     */
    public enum MipmapControl {
        MIPMAP_NONE(android.renderscript.Allocation.MipmapControl.MIPMAP_NONE);

        final android.renderscript.Allocation.MipmapControl control;

        MipmapControl(android.renderscript.Allocation.MipmapControl control) {
            this.control = control;
        }
    }

    final android.renderscript.Allocation allocation;

    private Allocation(android.renderscript.Allocation allocation) {
        this.allocation = allocation;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        return new Allocation(android.renderscript.Allocation.createFromBitmap(rs.rs, bitmap, mips.control, usage));
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(android.renderscript.Allocation.createTyped(rs.rs, type));
    }

    /**
     * Returns the framework Type, unlike the support library, which returns its own Type.
     */
    public Type getType() {
        return allocation.getType();
    }

    public void copyTo(Bitmap bitmap) {
        allocation.copyTo(bitmap);
    }
}
