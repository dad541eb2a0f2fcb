/*
 * Wraps a Size and records its longer and shorter sides, which do not depend on orientation;
 * 1080x1920 gives long 1920 and short 1080.
 */
package com.pelritix.testlogic.dualvideo;

import android.util.Size;

import org.jetbrains.annotations.NotNull;

public final class SmartSize {
   @NotNull
   public final Size size;
   public int long_;
   public int short_;

   public SmartSize(int width, int height) {
      this.size = new Size(width, height);
      this.long_ = Math.max(this.size.getWidth(), this.size.getHeight());
      this.short_ = Math.min(this.size.getWidth(), this.size.getHeight());
   }

   @NotNull
   public final Size getSize() {
      return this.size;
   }

   public final int getLong() {
      return this.long_;
   }

   /**
    * The setters change only long_ and short_, not size, so the two can disagree after a call.
    */
   public final void setLong(int long_) {
      this.long_ = long_;
   }

   public final int getShort() {
      return this.short_;
   }

   public final void setShort(int short_) {
      this.short_ = short_;
   }

   /**
    * Prints long by short, e.g. SmartSize(1920x1080), whatever the original orientation.
    */
   @Override
   @NotNull
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("SmartSize(");
      builder.append(this.long_);
      builder.append('x');
      builder.append(this.short_);
      builder.append(')');
      return builder.toString();
   }
}
