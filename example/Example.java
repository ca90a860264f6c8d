// The example: plays the game's part for the mod on the stand-in host in stubs/. It boots the
// Mixin launch first, then enters the game by class name, so that no stand-in Minecraft class
// loads before the transformer is in place.
//
//   java -cp "target/classes:$(cat target/classpath.txt)" Example [--gameDir DIR] STEP...
//
// Steps, in order: "/..." a typed command, "complete LINE", "ae2" (opens the AE2 stand-in
// screen), "click LABEL", "type LABEL TEXT", "shot FILE.png [X Y]".
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.minecraftforge.fml.loading.MixinLaunch;

/**
 * Every step's outcome is printed to standard output, and a step that fails with a command or
 * argument error does not end the run.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        // Any exception from boot leaves main before a single step runs.
        MixinLaunch.boot();
        // The array is cast to Object so that invoke passes it as the one String[] argument of
        // play instead of spreading its elements as separate arguments.
        Class.forName("Example$Game").getMethod("play", String[].class).invoke(null, (Object) args);
    }

    public static final class Game {
        public static void play(String[] args) throws Exception {
            // --gameDir counts only as the very first argument with a value after it:
            // ["--gameDir", "/tmp/g", "ae2"] uses /tmp/g and starts the steps at index 2, while
            // ["ae2", "--gameDir", "x"] runs all three as steps, the last two printing "unknown
            // step".
            boolean dirGiven = args.length >= 2 && args[0].equals("--gameDir");
            net.minecraft.client.player.LocalPlayer player = new net.minecraft.client.player.LocalPlayer();
            // Without --gameDir the game directory is "run", relative to the working directory.
            net.minecraft.client.Minecraft mc = new net.minecraft.client.Minecraft(new File(dirGiven ? args[1] : "run"), player);
            // The mod is built before the event below is posted, because its constructor registers
            // it on the event bus; built later, it would never see the dispatcher and no ae2theme
            // command would exist.
            new com.fentaza.AE2GuiThemes();
            var dispatcher = new com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack>();
            // The commands reach this dispatcher only through the mod's handler for this event,
            // which hands the dispatcher to ThemeCommands.register.
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RegisterClientCommandsEvent(dispatcher));
            var source = new net.minecraft.commands.CommandSourceStack(player);
            for (int i = dirGiven ? 2 : 0; i < args.length; i++) {
                String step = args[i];
                // rest is everything after the first space, or the whole step when there is no
                // space, since indexOf gives -1 and substring(0) keeps it all; "type Primary
                // #12ab34" gives "Primary #12ab34".
                String rest = step.substring(step.indexOf(' ') + 1);
                System.out.println("> " + step);
                try {
                    if (step.startsWith("/")) {
                        // The leading slash is dropped because the dispatcher parses the command
                        // text without it.
                        dispatcher.execute(step.substring(1), source);
                    } else if (step.startsWith("complete ")) {
                        // rest.substring(1) drops the slash after "complete ": "complete /ae2theme
                        // set " asks for suggestions on "ae2theme set ".
                        System.out.println("suggestions: " + dispatcher.getCompletionSuggestions(rest.substring(1), source).getList());
                    } else if (step.equals("ae2")) {
                        mc.m_91152_(new appeng.client.gui.TerminalScreen());
                    } else if (step.startsWith("click ")) {
                        var widget = widget(mc, rest, false);
                        // The click lands on the widget's centre as doubles with button 0; a 14x14
                        // widget at 255,19 is clicked at 262.0,26.0.
                        mc.f_91080_.mouseClicked(widget.m_252754_() + widget.m_5711_() / 2.0, widget.m_252907_() + widget.m_93694_() / 2.0, 0);
                    } else if (step.startsWith("type ")) {
                        // The label is everything before the last space and the text is the last
                        // word, so a label may hold spaces but the text may not: "type bg alpha
                        // 50" puts "50" into the box labelled "bg alpha". With editBox true, an
                        // inactive box can still be found.
                        var box = (net.minecraft.client.gui.components.EditBox) widget(mc, rest.substring(0, rest.lastIndexOf(' ')), true);
                        box.m_94144_(rest.substring(rest.lastIndexOf(' ') + 1));
                    } else if (step.startsWith("shot ")) {
                        String[] words = rest.split(" ");
                        var gfx = new net.minecraft.client.gui.GuiGraphics(net.minecraft.client.Minecraft.GUI_WIDTH, net.minecraft.client.Minecraft.GUI_HEIGHT);
                        // Mouse coordinates are used only when both X and Y follow the file name;
                        // "shot a.png 10" has two words, so -1,-1 is passed and the 10 is ignored.
                        // With no screen open, the blank image is saved.
                        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(gfx, words.length > 2 ? Integer.parseInt(words[1]) : -1, words.length > 2 ? Integer.parseInt(words[2]) : -1, 0f);
                        // Each side is doubled, so a W x H image becomes 2W x 2H; TYPE_INT_RGB
                        // keeps no alpha channel in the saved file.
                        BufferedImage big = new BufferedImage(gfx.image().getWidth() * 2, gfx.image().getHeight() * 2, BufferedImage.TYPE_INT_RGB);
                        // SCALE_REPLICATE copies each pixel into a 2x2 block instead of blending
                        // neighbours, so exact colors survive into the PNG.
                        big.createGraphics().drawImage(gfx.image().getScaledInstance(big.getWidth(), big.getHeight(), Image.SCALE_REPLICATE), 0, 0, null);
                        ImageIO.write(big, "png", new File(words[0]));
                        System.out.println("saved " + words[0]);
                    } else {
                        System.out.println("unknown step: " + step);
                    }
                } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                    // A command that fails to parse or run is shown as a chat line, as the game
                    // would show it.
                    System.out.println("[chat] " + e.getMessage());
                } catch (IllegalArgumentException e) {
                    // This catches a label that widget() cannot find and a bad X or Y in shot,
                    // since NumberFormatException is a subclass; the loop then goes on to the next
                    // step.
                    System.out.println(e.getMessage());
                }
                // Client tasks run after every step, failed ones included, so anything a step
                // scheduled, such as the screen ae2theme gui opens, is in place before the
                // printout.
                mc.runTasks();
                // Messages are printed and then cleared, so each step shows only the messages it
                // produced.
                player.messages.forEach(System.out::println);
                player.messages.clear();
                System.out.println("screen: " + (mc.f_91080_ == null ? "none" : mc.f_91080_.getClass().getName()));
                if (mc.f_91080_ == null) continue;
                for (var child : mc.f_91080_.m_6702_()) {
                    // Only AbstractWidget children are listed, with their class, label, position
                    // and size; an EditBox also shows its current text.
                    if (!(child instanceof net.minecraft.client.gui.components.AbstractWidget w)) continue;
                    String value = w instanceof net.minecraft.client.gui.components.EditBox box ? " = \"" + box.m_94155_() + "\"" : "";
                    System.out.printf("  %s \"%s\"%s at %d,%d %dx%d%n", w.getClass().getSimpleName(), w.getMessage().getString(),
                            value, w.m_252754_(), w.m_252907_(), w.m_5711_(), w.m_93694_());
                }
            }
        }

        /** The first visible (and, to click, active) widget on the open screen with this text. */
        private static net.minecraft.client.gui.components.AbstractWidget widget(net.minecraft.client.Minecraft mc, String label, boolean editBox) {
            // Children are searched in order and the first match on exact label text wins, so of
            // two widgets with the same label only the earlier one can be reached.
            for (var child : mc.f_91080_.m_6702_()) {
                if (child instanceof net.minecraft.client.gui.components.AbstractWidget w && w.f_93624_ && (editBox || w.f_93623_)
                        && w.getMessage().getString().equals(label)) return w;
            }
            // An IllegalArgumentException is used so that the catch in play prints this message
            // and the run continues.
            throw new IllegalArgumentException("no widget \"" + label + "\" on the open screen");
        }
    }
}
