/*
 * Creates platform Typefaces through the android.graphics.fonts builders from three sources: font
 * files opened by content URI, entries of a font-family resource, or a single font resource. The
 * first two gather every font that opens into one FontFamily, seeding the builder with the first
 * font. They then apply a weight and slant taken from the style bits. Any failure yields null
 * instead of an exception, while getBestFont always throws.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat;

import java.io.IOException;

public class TypefaceCreatorApi29 extends TypefaceCompatBase {

  @Override
  public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal,
      FontsContractCompat.FontInfo[] fonts, int style) {
    ContentResolver resolver = context.getContentResolver();
    FontFamily.Builder builder = null;
    try {
      for (FontsContractCompat.FontInfo font : fonts) {
        // The descriptor is closed when each loop pass ends, including when the pass continues.
        try (ParcelFileDescriptor pfd =
            resolver.openFileDescriptor(font.getUri(), "r", cancellationSignal)) {
          if (pfd == null) {
            continue;
          }
          Font f =
              new Font.Builder(pfd)
                  .setWeight(font.getWeight())
                  .setSlant(font.isItalic() ? FontStyle.FONT_SLANT_ITALIC
                      : FontStyle.FONT_SLANT_UPRIGHT)
                  .setTtcIndex(font.getTtcIndex())
                  .build();
          // FontFamily.Builder needs an initial font, so the first font that opens creates it and
          // later fonts are added to it.
          if (builder == null) {
            builder = new FontFamily.Builder(f);
          } else {
            builder.addFont(f);
          }
        } catch (IOException e) {
          // ignore.
        }
      }
      // Returns null when no URI could be opened and read.
      if (builder == null) {
        return null;
      }

      FontFamily family = builder.build();
      // Maps the style bits to a FontStyle; for example Typeface.BOLD_ITALIC gives bold weight
      // with italic slant, and 0 gives normal weight, upright.
      FontStyle fontStyle = new FontStyle(
          ((style & Typeface.BOLD) == 0) ? FontStyle.FONT_WEIGHT_NORMAL
              : FontStyle.FONT_WEIGHT_BOLD,
          ((style & Typeface.ITALIC) == 0) ? FontStyle.FONT_SLANT_UPRIGHT
              : FontStyle.FONT_SLANT_ITALIC);
      return new Typeface.CustomFallbackBuilder(family).setStyle(fontStyle).build();
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public Typeface createFromFontFamilyResource(Context context,
      FontResourcesParserCompat.FontFamilyFilesResourceEntry resource, Resources resources, int style) {
    try {
      FontFamily.Builder builder = null;
      for (FontResourcesParserCompat.FontFileResourceEntry entry : resource.getEntries()) {
        try {
          Font font =
              new Font.Builder(resources, entry.getResourceId())
                  .setWeight(entry.getWeight())
                  .setSlant(entry.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                  .setTtcIndex(entry.getTtcIndex())
                  .setFontVariationSettings(entry.getVariationSettings())
                  .build();
          // Uses the same seeding as the URI path; an entry whose font fails with IOException is
          // skipped.
          if (builder == null) {
            builder = new FontFamily.Builder(font);
          } else {
            builder.addFont(font);
          }
        } catch (IOException e) {
          // ignore
        }
      }
      if (builder == null) {
        return null;
      }
      FontFamily family = builder.build();
      FontStyle fontStyle = new FontStyle(
          ((style & Typeface.BOLD) == 0) ? FontStyle.FONT_WEIGHT_NORMAL
              : FontStyle.FONT_WEIGHT_BOLD,
          ((style & Typeface.ITALIC) == 0) ? FontStyle.FONT_SLANT_UPRIGHT
              : FontStyle.FONT_SLANT_ITALIC);
      return new Typeface.CustomFallbackBuilder(family).setStyle(fontStyle).build();
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public Typeface createFromResourcesFontFile(Context context, Resources resources, int resId,
      String path, int style) {
    try {
      Font font = new Font.Builder(resources, resId).build();
      FontFamily family = new FontFamily.Builder(font).build();
      // The style comes from the font itself, not from the style argument.
      return new Typeface.CustomFallbackBuilder(family).setStyle(font.getStyle()).build();
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public FontsContractCompat.FontInfo getBestFont(FontsContractCompat.FontInfo[] fonts, int style) {
    // Always throws.
    throw new RuntimeException("Do not use this function in API 29 or later.");
  }

}
