/*
 * Describes a bundled icon font for the Iconics library. The enum lists each icon with its glyph
 * character. The outer class reports font metadata, builds the name-to-character table and loads
 * the font file. The table and the loaded font sit in static fields, so all instances share one
 * copy after the first call.
 */
package com.fenvilix.framework.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class Icomoon implements ITypeface {
    public static final String fontFileName = "icomoon.ttf";
    public static Typeface cachedTypeface;
    public static HashMap<String, Character> characterMap;

    @Override
    public String getAuthor() {
        return "Icomoon";
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        // Built on first use from the enum and keyed by constant name, so "it_sms" maps to that
        // constant's character. Later calls return the same shared map.
        if (characterMap == null) {
            HashMap<String, Character> characters = new HashMap();
            for (Icon v : Icon.values()) {
                characters.put(v.name(), v.character);
            }
            characterMap = characters;
        }
        return characterMap;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getFontName() {
        return "Icomoon";
    }

    @Override
    public IIcon getIcon(String str) {
        // Uses Enum.valueOf, so an unknown or differently cased name throws
        // IllegalArgumentException rather than returning null.
        return Icon.valueOf(str);
    }

    @Override
    public int getIconCount() {
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        Collection<String> icons = new LinkedList<>();
        for (Icon icon : Icon.values()) {
            icons.add(icon.name());
        }
        return icons;
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public String getMappingPrefix() {
        return "fon";
    }

    @Override
    public Typeface getTypeface(Context context) {
        // Loaded once from assets/fonts/icomoon.ttf and then shared. If loading throws, null is
        // returned and the cache stays empty, so a later call tries again.
        if (cachedTypeface == null) {
            try {
                cachedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFileName);
            } catch (Exception e) {
                return null;
            }
        }
        return cachedTypeface;
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }



    public enum Icon implements IIcon {
        it_antitheft('§'),
        it_health('M'),
        it_contacts('o'),
        it_images('W'),
        it_sms('d'),
        it_data_transfer('P'),
        it_cloud_transfer('X');

        private static ITypeface typeface;
        char character;

        private Icon(char character) {
            this.character = character;
        }

        @Override
        public char getCharacter() {
            return this.character;
        }

        @Override
        public String getFormattedName() {
            // Wraps the constant name in braces, so it_sms becomes "{it_sms}".
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public ITypeface getTypeface() {
            // All constants share one lazily created Icomoon, whose metadata and static caches it
            // reports.
            if (typeface == null) {
                typeface = new Icomoon();
            }
            return typeface;
        }

    }
}
