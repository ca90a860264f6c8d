// Stand-in for Minecraft's MutableComponent (not served here): translatable keys resolve through
// every assets/*/lang/en_us.json on the class path; an unknown key shows the key.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MutableComponent implements Component {
    private static Map<String, String> language;
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        if (key == null) return text;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        return String.format(language().getOrDefault(key, key), shown);
    }

    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        language = new HashMap<>();
        try {
            // Takes en_us.json from every namespace of each assets folder on the class path
            // whatever language is chosen, whereas the game loads the selected language through
            // its resources.
            for (URL assets : Collections.list(MutableComponent.class.getClassLoader().getResources("assets"))) {
                File[] namespaces = new File(assets.toURI()).listFiles();
                for (File namespace : namespaces == null ? new File[0] : namespaces) {
                    File lang = new File(namespace, "lang/en_us.json");
                    if (!lang.isFile()) continue;
                    language.putAll(new Gson().<Map<String, String>>fromJson(Files.readString(lang.toPath()),
                            new TypeToken<Map<String, String>>() {}.getType()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the language files", e);
        }
        return language;
    }

    @Override
    public String toString() {
        return getString();
    }
}
