/*
 * Declares the four ways a typeface is made: from FontsContractCompat results, from a parsed font
 * family resource, or from a font file in resources, plus choosing one font among fetched results.
 * Subclasses supply every method, so all the behaviour lives in them.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat;

/**
 * Makes typefaces from fetched fonts, font family resources and font files; one subclass per
 * platform level.
 */
public abstract class TypefaceCompatBase {

    /**
     * Fonts are the FontInfo results of a font fetch; the signal lets a caller cancel the work
     * while it runs.
     */
    public abstract Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal,
            FontsContractCompat.FontInfo[] fonts, int style);

    public abstract Typeface createFromFontFamilyResource(Context context,
            FontResourcesParserCompat.FontFamilyFilesResourceEntry resource, Resources resources, int style);

    /**
     * resId and path name the same font file in resources.
     */
    public abstract Typeface createFromResourcesFontFile(Context context, Resources resources, int resId,
            String path, int style);

    /**
     * Chooses one entry from the fetched fonts that fits the requested style.
     */
    public abstract FontsContractCompat.FontInfo getBestFont(FontsContractCompat.FontInfo[] fonts, int style);
}
