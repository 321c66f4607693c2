/*
 * Builds the list of language entries offered by the app, each made from three string resources: a
 * name, a code and a default value. Each call creates a new list, so a caller may change its copy
 * without affecting others.
 */
package app.model;

import app.util.AppUtils;

import privatia.instadownloader.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageList {

    /**
     * Entries are added in alphabetical order of their resource key suffix, and a caller's list
     * index depends on that order.
     */
    public static List<LanguageItem> getLanguages() {
        List<LanguageItem> languageItems = new ArrayList<>();
        // Each entry passes its resources in the order name, code, default, matching the
        // LanguageItem constructor; mixing them up would make equals compare the wrong value.
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_ar),
                AppUtils.getStringRes(R.string.lang_ar_code),
                AppUtils.getStringRes(R.string.lang_ar_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_bg),
                AppUtils.getStringRes(R.string.lang_bg_code),
                AppUtils.getStringRes(R.string.lang_bg_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_ca),
                AppUtils.getStringRes(R.string.lang_ca_code),
                AppUtils.getStringRes(R.string.lang_ca_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_cs),
                AppUtils.getStringRes(R.string.lang_cs_code),
                AppUtils.getStringRes(R.string.lang_cs_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_da),
                AppUtils.getStringRes(R.string.lang_da_code),
                AppUtils.getStringRes(R.string.lang_da_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_de),
                AppUtils.getStringRes(R.string.lang_de_code),
                AppUtils.getStringRes(R.string.lang_de_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_el),
                AppUtils.getStringRes(R.string.lang_el_code),
                AppUtils.getStringRes(R.string.lang_el_default)));
        // This is the eighth entry, index 7; inserting a new entry above it shifts it and every
        // later index by one, which matters to any caller that stores a position instead of a
        // code.
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_en),
                AppUtils.getStringRes(R.string.lang_en_code),
                AppUtils.getStringRes(R.string.lang_en_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_es),
                AppUtils.getStringRes(R.string.lang_es_code),
                AppUtils.getStringRes(R.string.lang_es_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_et),
                AppUtils.getStringRes(R.string.lang_et_code),
                AppUtils.getStringRes(R.string.lang_et_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_fa),
                AppUtils.getStringRes(R.string.lang_fa_code),
                AppUtils.getStringRes(R.string.lang_fa_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_fi),
                AppUtils.getStringRes(R.string.lang_fi_code),
                AppUtils.getStringRes(R.string.lang_fi_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_fr),
                AppUtils.getStringRes(R.string.lang_fr_code),
                AppUtils.getStringRes(R.string.lang_fr_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_he),
                AppUtils.getStringRes(R.string.lang_he_code),
                AppUtils.getStringRes(R.string.lang_he_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_hi),
                AppUtils.getStringRes(R.string.lang_hi_code),
                AppUtils.getStringRes(R.string.lang_hi_default)));
        // Because LanguageItem equality uses the code alone, indexOf on this list returns the
        // first entry whose code matches, even if the name and default passed in differ.
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_ht),
                AppUtils.getStringRes(R.string.lang_ht_code),
                AppUtils.getStringRes(R.string.lang_ht_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_hu),
                AppUtils.getStringRes(R.string.lang_hu_code),
                AppUtils.getStringRes(R.string.lang_hu_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_id),
                AppUtils.getStringRes(R.string.lang_id_code),
                AppUtils.getStringRes(R.string.lang_id_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_it),
                AppUtils.getStringRes(R.string.lang_it_code),
                AppUtils.getStringRes(R.string.lang_it_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_ja),
                AppUtils.getStringRes(R.string.lang_ja_code),
                AppUtils.getStringRes(R.string.lang_ja_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_ko),
                AppUtils.getStringRes(R.string.lang_ko_code),
                AppUtils.getStringRes(R.string.lang_ko_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_lt),
                AppUtils.getStringRes(R.string.lang_lt_code),
                AppUtils.getStringRes(R.string.lang_lt_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_lv),
                AppUtils.getStringRes(R.string.lang_lv_code),
                AppUtils.getStringRes(R.string.lang_lv_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_ms),
                AppUtils.getStringRes(R.string.lang_ms_code),
                AppUtils.getStringRes(R.string.lang_ms_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_nl),
                AppUtils.getStringRes(R.string.lang_nl_code),
                AppUtils.getStringRes(R.string.lang_nl_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_no),
                AppUtils.getStringRes(R.string.lang_no_code),
                AppUtils.getStringRes(R.string.lang_no_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_pl),
                AppUtils.getStringRes(R.string.lang_pl_code),
                AppUtils.getStringRes(R.string.lang_pl_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_pt),
                AppUtils.getStringRes(R.string.lang_pt_code),
                AppUtils.getStringRes(R.string.lang_pt_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_ro),
                AppUtils.getStringRes(R.string.lang_ro_code),
                AppUtils.getStringRes(R.string.lang_ro_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_ru),
                AppUtils.getStringRes(R.string.lang_ru_code),
                AppUtils.getStringRes(R.string.lang_ru_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_sk),
                AppUtils.getStringRes(R.string.lang_sk_code),
                AppUtils.getStringRes(R.string.lang_sk_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_sl),
                AppUtils.getStringRes(R.string.lang_sl_code),
                AppUtils.getStringRes(R.string.lang_sl_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_sv),
                AppUtils.getStringRes(R.string.lang_sv_code),
                AppUtils.getStringRes(R.string.lang_sv_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_th),
                AppUtils.getStringRes(R.string.lang_th_code),
                AppUtils.getStringRes(R.string.lang_th_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_tr),
                AppUtils.getStringRes(R.string.lang_tr_code),
                AppUtils.getStringRes(R.string.lang_tr_default)));
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_uk),
                AppUtils.getStringRes(R.string.lang_uk_code),
                AppUtils.getStringRes(R.string.lang_uk_default)));
        // The last of the 37 entries; a new language needs all three matching resources, or the
        // R.string reference fails to compile.
        languageItems.add(new LanguageItem(AppUtils.getStringRes(R.string.lang_vi),
                AppUtils.getStringRes(R.string.lang_vi_code),
                AppUtils.getStringRes(R.string.lang_vi_default)));

        // The list is returned unmodified and unsorted, so its order is exactly the order of the
        // add calls above.
        return languageItems;
    }

}
