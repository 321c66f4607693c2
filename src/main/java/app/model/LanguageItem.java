/*
 * Language entry holding a display name, a code and a default value, compared by code only.
 */
package app.model;

public class LanguageItem {
    private String name;
    private String code;
    private String defaultValue;


    public LanguageItem(String name, String code, String defaultValue) {
        this.name = name;
        this.code = code;
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Items are equal when their codes match, whatever their names or defaults differ; a null
     * argument gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        LanguageItem languageItem = (LanguageItem) obj;
        if (languageItem.getCode().equals(this.getCode()))
            return true;
        else
            return false;
    }
}
