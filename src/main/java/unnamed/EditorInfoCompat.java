/*
 * Assigns the accepted content MIME types straight to the EditorInfo field.
 */
package unnamed;

import android.view.inputmethod.EditorInfo;

public abstract class EditorInfoCompat {

  public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes){
    editorInfo.contentMimeTypes = contentMimeTypes;
  }

}
