/*
 * Keeps a lazily created singleton map from text keys to translated strings, read from
 * lang/<code>.xml. loadLanguage clears the map and refills it from the string elements of that
 * file. If the file does not exist, it loads the default language, en, instead. getString returns
 * the translation, or the key itself when no translation is stored.
 */
package com.galravo.managers;

import com.galravo.utils.Utils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.util.HashMap;

public class LanguagesManager {

    private static LanguagesManager _instance = null;
    /**
     * Key-to-text map. It is replaced in full on each loadLanguage call.
     */
    private HashMap<String, String> _language = null;
    private String _languageCode = null;
    private static final String DEFAULT_LANGUAGE = "en";

    public LanguagesManager() {
        _language = new HashMap<String, String>();
    }

    /**
     * Get Manager instance
     *
     * @return Instance of LanguagesManager
     */
    public static LanguagesManager getInstance() {
        if (_instance == null) {
            _instance = new LanguagesManager();
        }
        return _instance;
    }

    /**
     * Get language value of key
     *
     * @param key Name of language string
     * @return Returns the value of the specified key, or the key itself if it's
     * missing
     */
    public String getString(String key) {
        if (_language != null) {
            String value = _language.get(key);
            if (value != null) {
                return value;
            }
        }

        return key;
    }

    public void loadLanguage(String langCode) {
        try {
            // The map is cleared before parsing. If parsing fails, the entries read before the
            // failure stay, and any other key falls back to the key text.
            _language.clear();
            _languageCode = langCode;
            XmlReader reader = new XmlReader();
            String langFile = "lang/" + _languageCode + ".xml";

            //neu ngon ngu khong ton tai, load default language
            if (!Utils.checkFileIsExist(langFile)) {
                // The fallback calls this method again with en, so lang/en.xml must exist or the
                // recursion never ends.
                loadLanguage(DEFAULT_LANGUAGE);
                return;
            }

            Element xml = reader.parse(Utils.readFile(langFile));
            // Only children named string are read. When a key repeats, the later value overwrites
            // the earlier one.
            Array<Element> nodes = xml.getChildrenByName("string");
            for (int i = 0; i < nodes.size; i++) {
                Element e = nodes.get(i);
                // XmlReader.Element.getAttribute throws when the attribute is missing. That stops
                // the loop, and the catch below keeps the entries read so far.
                String key = e.getAttribute("key");
                String value = e.getAttribute("value");
                _language.put(key, value);
            }
        } catch (Exception e) {
            // The error is only printed, and _languageCode keeps the requested code even though
            // its file failed to load.
            System.out.println("Error loading languages file " + _languageCode);
        }
    }

    public String getLanguageCode() {
        return _languageCode;
    }

    /**
     * Checks only that the file exists, without parsing it.
     */
    public boolean isSupportLanguage(String langCode) {
        String langFile = "lang/" + langCode + ".xml";
        return Utils.checkFileIsExist(langFile);
    }

    public void dispose() {
        _languageCode = null;
        _language.clear();
        _instance = null;
    }
}
