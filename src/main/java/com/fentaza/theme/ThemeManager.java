/*
 * Keeps the client's theme state in one shared instance: an editable map of built-in themes, the
 * custom theme, the active theme id, three on/off options and extra screen package names. Each
 * setter changes state and then calls fireChanged, which runs every registered listener and logs
 * any listener's exception instead of passing it on. load() reads the JSON config and save()
 * writes it. load() restores edited built-ins before it checks the saved active id against them.
 * State fields are volatile or concurrent collections, and load and save are synchronized with
 * each other.
 */
package com.fentaza.theme;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton of client state: active theme, custom theme, options and JSON persistence
 * in config/ae2guithemes.json via <code>load()</code>/<code>save()</code>.
 */
public final class ThemeManager {
    /**
     * Also handed out through logger().
     */
    private static final Logger LOG = LoggerFactory.getLogger("ae2guithemes");
    /**
     * Pretty printing keeps the config file indented.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final ThemeManager INSTANCE = new ThemeManager();

    /**
     * Copy-on-write, so addListener can run while fireChanged is iterating.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    /**
     * A mutable copy of the built-ins. applyDraft may overwrite or add entries here, while
     * BuiltinThemes.all() keeps building the originals. save writes the entries that differ from
     * the originals under "themes", and load puts them back.
     */
    private final Map<String, Theme> builtins = new ConcurrentHashMap<>(BuiltinThemes.all());
    /**
     * Fixed from the original keys at class setup. A theme that applyDraft or load adds under a
     * new id is not in it, so cycleTheme never reaches it, though setActiveThemeId accepts it.
     */
    private final List<String> themeOrder = List.copyOf(BuiltinThemes.all().keySet());

    private volatile String activeThemeId = BuiltinThemes.DEFAULT_ID;
    private volatile Theme customTheme = BuiltinThemes.defaultCustom();
    private volatile boolean overlayEnabled = true;
    private volatile boolean textRecolorEnabled = true;
    private volatile boolean themeButtonEnabled = true;
    /** Additional screen packages read from the config. */
    private volatile List<String> extraScreenPackages = new CopyOnWriteArrayList<>();

    /**
     * Set to true after load() whether the file was missing, read or failed to parse.
     */
    private volatile boolean loaded = false;

    private ThemeManager() {}

    public static ThemeManager get() {
        return INSTANCE;
    }

    public static Logger logger() {
        return LOG;
    }

    /**
     * When activeThemeId names no entry in the map, Classic AE2 is returned. The stored object
     * itself is returned, so changing its fields fires no listeners.
     */
    public Theme getActive() {
        if (BuiltinThemes.CUSTOM_ID.equals(activeThemeId)) return customTheme;
        Theme t = builtins.get(activeThemeId);
        return t != null ? t : builtins.get(BuiltinThemes.DEFAULT_ID);
    }

    public String getActiveThemeId() {
        return activeThemeId;
    }

    public Theme getCustomTheme() {
        return customTheme;
    }

    /**
     * The live map: a put through it skips fireChanged but is still written by save.
     */
    public Map<String, Theme> getBuiltins() {
        return builtins;
    }

    public List<String> getThemeOrder() {
        return themeOrder;
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    public boolean isTextRecolorEnabled() {
        return textRecolorEnabled;
    }

    public boolean isThemeButtonEnabled() {
        return themeButtonEnabled;
    }

    public List<String> getExtraScreenPackages() {
        return extraScreenPackages;
    }

    /** Select any theme (built-in or "custom"). */
    public void setActiveThemeId(String id) {
        // A null or unknown id is dropped silently, and no listener runs.
        if (id == null) return;
        if (BuiltinThemes.CUSTOM_ID.equals(id) || builtins.containsKey(id)) {
            activeThemeId = id;
            fireChanged();
        }
    }

    /**
     * Applies an edited theme:
     * - If the draft has id "custom" -> update the custom theme and activate it.
     * - Otherwise: update/create that built-in theme and activate its id.
     */
    public void applyDraft(Theme draft) {
        if (draft == null) return;
        if (BuiltinThemes.CUSTOM_ID.equals(draft.id)) {
            // A copy is stored, so later edits to the caller's draft don't reach the stored theme.
            customTheme = draft.copy();
            customTheme.id = BuiltinThemes.CUSTOM_ID;
            activeThemeId = BuiltinThemes.CUSTOM_ID;
        } else {
            // Overwrites a built-in or adds a new id. A null id throws NullPointerException,
            // because ConcurrentHashMap rejects null keys.
            Theme copy = draft.copy();
            builtins.put(copy.id, copy);
            activeThemeId = copy.id;
        }
        fireChanged();
    }

    /** Replaces the custom theme; listeners are notified only if "custom" is active. */
    public void updateCustom(Theme draft) {
        if (draft == null) return;
        // Unlike applyDraft, this doesn't change which theme is active.
        customTheme = draft.copy();
        customTheme.id = BuiltinThemes.CUSTOM_ID;
        if (BuiltinThemes.CUSTOM_ID.equals(activeThemeId)) fireChanged();
    }

    /**
     * Edited built-ins in the map and extraScreenPackages are kept; only the active id, the custom
     * theme and the three options go back to their defaults.
     */
    public void resetToDefault() {
        activeThemeId = BuiltinThemes.DEFAULT_ID;
        customTheme = BuiltinThemes.defaultCustom();
        overlayEnabled = true;
        textRecolorEnabled = true;
        themeButtonEnabled = true;
        fireChanged();
    }

    /**
     * Listeners run even when the value is unchanged.
     */
    public void setOverlayEnabled(boolean v) {
        overlayEnabled = v;
        fireChanged();
    }

    public void setTextRecolorEnabled(boolean v) {
        textRecolorEnabled = v;
        fireChanged();
    }

    public void setThemeButtonEnabled(boolean v) {
        themeButtonEnabled = v;
        fireChanged();
    }

    /** Cycle through built-in themes plus "custom": forward if dir >= 0, backward otherwise. */
    public void cycleTheme(int dir) {
        // "custom" goes last. With fifteen built-ins n is 16: from classic_ae2 (i = 0) with dir -1
        // the result is index 15, "custom"; from "custom" with dir 1 it wraps to 0.
        List<String> order = new ArrayList<>(themeOrder);
        order.add(BuiltinThemes.CUSTOM_ID);
        int i = order.indexOf(activeThemeId);
        // An active id missing from the list, such as a theme added under a new id, counts as
        // index 0, so forward goes to "dark".
        if (i < 0) i = 0;
        int n = order.size();
        // Java's % can be negative (-1 % 16 is -1), so adding n and taking % again keeps the index
        // in 0..n-1.
        int next = (((i + (dir >= 0 ? 1 : -1)) % n) + n) % n;
        activeThemeId = order.get(next);
        fireChanged();
    }

    public void addListener(Runnable r) {
        listeners.add(r);
    }

    /**
     * Runs listeners on the caller's thread, in order, over a snapshot; each has its own try so
     * one failure doesn't stop the rest.
     */
    private void fireChanged() {
        for (Runnable r : new ArrayList<>(listeners)) {
            try {
                r.run();
            } catch (Exception e) {
                LOG.warn("theme listener failed", e);
            }
        }
    }

    // --- persistence ---

    public Path configPath() {
        // The file lives in the config folder under the game directory.
        Path gameDir = Minecraft.m_91087_().f_91069_.toPath();
        return gameDir.resolve("config").resolve("ae2guithemes.json");
    }

    public synchronized void load() {
        Path p = configPath();
        // With no file every field keeps its current value, and the call still counts as loaded.
        if (!Files.isRegularFile(p)) {
            loaded = true;
            return;
        }
        try {
            String json = Files.readString(p, StandardCharsets.UTF_8);
            // A root that isn't a JSON object throws here and ends up in the catch.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();

            if (root.has("themes") && root.get("themes").isJsonObject()) {
                // Edited or added built-ins come back first, so a saved id naming one is accepted.
                for (var e : root.getAsJsonObject("themes").entrySet()) {
                    Theme parsed = GSON.fromJson(e.getValue(), Theme.class);
                    if (parsed != null) {
                        // The map key wins over any id stored inside the entry.
                        parsed.id = e.getKey();
                        builtins.put(e.getKey(), parsed);
                    }
                }
            }
            if (root.has("activeThemeId")) {
                String id = root.get("activeThemeId").getAsString();
                // An unknown saved id leaves the active id as it was.
                if (BuiltinThemes.CUSTOM_ID.equals(id) || builtins.containsKey(id)) {
                    activeThemeId = id;
                }
            }
            // getAsBoolean throws on an unusable value, which aborts the rest of the load.
            if (root.has("overlayEnabled")) overlayEnabled = root.get("overlayEnabled").getAsBoolean();
            if (root.has("textRecolorEnabled")) textRecolorEnabled = root.get("textRecolorEnabled").getAsBoolean();
            if (root.has("themeButtonEnabled")) themeButtonEnabled = root.get("themeButtonEnabled").getAsBoolean();
            if (root.has("extraScreenPackages") && root.get("extraScreenPackages").isJsonArray()) {
                var extra = new ArrayList<String>();
                for (var el : root.getAsJsonArray("extraScreenPackages")) {
                    try {
                        // An element that getAsString rejects is skipped by itself, without
                        // dropping the rest of the array.
                        extra.add(el.getAsString());
                    } catch (Exception ignored) {}
                }
                // The list is replaced only when the key holds an array; otherwise the current
                // list stays.
                extraScreenPackages = new CopyOnWriteArrayList<>(extra);
            }
            if (root.has("customTheme")) {
                Theme parsed = GSON.fromJson(root.get("customTheme"), Theme.class);
                if (parsed != null) {
                    // The id is forced to "custom" whatever the file says, and a missing name
                    // becomes "Custom".
                    parsed.id = BuiltinThemes.CUSTOM_ID;
                    if (parsed.displayName == null) parsed.displayName = "Custom";
                    customTheme = parsed;
                }
            }
            loaded = true;
        } catch (Exception e) {
            // Anything set before the failure keeps its new value, and later keys are not read.
            LOG.warn("failed to load ae2guithemes config, using defaults", e);
            loaded = true;
        }
    }

    public synchronized void save() {
        Path p = configPath();
        try {
            // Creates the config folder if it isn't there yet.
            Files.createDirectories(p.getParent());
            JsonObject root = new JsonObject();
            // Every option is written on each save, so the file always holds the full state.
            root.addProperty("version", 1);
            root.addProperty("activeThemeId", activeThemeId);
            root.addProperty("overlayEnabled", overlayEnabled);
            root.addProperty("textRecolorEnabled", textRecolorEnabled);
            root.addProperty("themeButtonEnabled", themeButtonEnabled);
            JsonArray arr = new JsonArray();
            for (String pkg : extraScreenPackages) arr.add(pkg);
            root.add("extraScreenPackages", arr);
            root.add("customTheme", GSON.toJsonTree(customTheme));
            // Built-ins that applyDraft edited or added; the key is left out while there are none.
            JsonObject themes = new JsonObject();
            Map<String, Theme> originals = BuiltinThemes.all();
            for (var e : builtins.entrySet()) {
                // A theme added under a new id has no original; equals(null) gives false, so it is
                // always saved.
                if (!e.getValue().equals(originals.get(e.getKey()))) {
                    themes.add(e.getKey(), GSON.toJsonTree(e.getValue()));
                }
            }
            // Without edits the "themes" key is left out, and load then keeps the built-in map as
            // it is.
            if (themes.size() > 0) root.add("themes", themes);
            // Only IOException is caught; other runtime errors reach the caller.
            Files.writeString(p, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.warn("failed to save ae2guithemes config", e);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }
}
