package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

   private RenderScript renderScript;

   /**
    * One RenderScript context is created per instance and reused for every bitmap it blurs.
    */
   public BlurTransformation(Context context) {
      renderScript = RenderScript.create(context);
   }

   /**
    * Blurs a mutable ARGB_8888 copy and leaves the source bitmap untouched. outWidth and outHeight
    * are ignored, so the result keeps the source size. Radius 10 lies within the intrinsic's limit
    * of 25.
    */
   @Override
   protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
      Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

      // Allocate memory for Renderscript to work with
      Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
      Allocation output = Allocation.createTyped(renderScript, input.getType());

      // Load up an instance of the specific script that we want to use.
      ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
      script.setInput(input);

      // Set the blur radius
      script.setRadius(10f);

      // Start the ScriptIntrinsicBlur
      script.forEach(output);

      // Copy the output to the blurred bitmap
      output.copyTo(blurredBitmap);
      input.destroy();
      output.destroy();
      script.destroy();

      return blurredBitmap;
   }

   /**
    * The digest input is a fixed string and leaves out the radius, so every instance contributes
    * the same bytes.
    */
   @Override
   public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
      messageDigest.update("blur transformation".getBytes());
   }
}
