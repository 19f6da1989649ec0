// Stand-in for the platform's message catalogue: looks a key up in the "univerlanguage" bundle
// and gives the key back when no bundle holds it. No text is shipped for the keys.
package com.fenvevo.anywhere;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UniverLanguage {
    public static String getString(String key) {
        try {
            return ResourceBundle.getBundle("univerlanguage").getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
