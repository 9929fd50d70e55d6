/*
 * Runs the mod and its JEI plugins in one process, in the order the game would. The constructor
 * bootstraps the game, registers the example blocks, builds the mod on a fresh mod bus and posts
 * its setup events. It then registers JEI categories and recipes from the plugins found in the
 * mod's code, starts the server, joins one player and only then hands JEI its runtime. handleLine
 * sends console lines to a resource reload, a text dump of JEI, or the server's command
 * dispatcher, and waits for the client before returning. stop undoes the join in reverse. One
 * RecipeManager is shared by the registrations and the runtime, and showJei reads from it.
 */
package dev.garrerix.jeidrops.example;

import com.mojang.authlib.GameProfile;

import dev.garrerix.jeidrops.JEIDrops;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.GuiHelper;
import mezz.jei.library.JeiRuntime;
import mezz.jei.library.RecipeLayout;
import mezz.jei.library.RecipeManager;
import mezz.jei.library.Registrations;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Plays the game's part for the mod, and JEI's for its plugin: loads the mod, starts the example
 * world's server, logs one player in and reads console lines (a line starting with '/' is typed
 * by the player, any other is a server console command).
 */
public final class ExampleHost {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final List<IModPlugin> jeiPlugins;
    /**
     * The same manager backs jeiRegistrations and the JeiRuntime built later, so recipes from
     * registration time and from runtime updates both end up where showJei and the tests read
     * them.
     */
    private final RecipeManager recipeManager = new RecipeManager();
    private final Registrations jeiRegistrations = new Registrations(recipeManager, new GuiHelper());
    /**
     * Every line the host prints goes here: command results, JEI dumps and messages sent to the
     * player.
     */
    private final Consumer<String> out;

    private ExampleHost(Path gameDir, boolean operator, Consumer<String> out) throws Exception {
        this.out = out;
        // Bootstrap runs before ExampleBlocks.register so the built-in registries exist when the
        // blocks are added.
        Bootstrap.bootStrap();
        ExampleBlocks.register();

        // Loading: the mod is constructed with its bus and container, then the mod bus events.
        ModContainer container = ModList.load(gameDir).getModContainerById(JEIDrops.MODID).orElseThrow();
        IEventBus modBus = BusBuilder.builder().build();
        new JEIDrops(modBus, container);
        // runEnqueuedWork runs the work queued during common setup before payload handlers are
        // registered.
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        modBus.post(new RegisterPayloadHandlersEvent());

        // The client starts JEI before any world is joined.
        jeiPlugins = findJeiPlugins();
        // Each plugin registers its categories before its recipes, so the recipes' category is
        // already known.
        for (IModPlugin plugin : jeiPlugins) {
            plugin.registerCategories(jeiRegistrations);
            plugin.registerRecipes(jeiRegistrations);
        }

        server = new MinecraftServer(gameDir.resolve("world"));
        server.start();

        // Joining: the client level exists before the server's play packets arrive.
        Minecraft.getInstance().level = new ClientLevel(new RegistryAccess());
        // nameUUIDFromBytes on a fixed string gives the same UUID on every run; the permission
        // level is 4 with --op and 0 otherwise.
        player = new ServerPlayer(server, new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev"),
                operator ? 4 : 0, message -> out.accept("[Dev sees] " + message.getString()));
        // The player is placed on the server thread, and join blocks the host until placeNewPlayer
        // has returned.
        server.submit(() -> {
            server.getPlayerList().placeNewPlayer(player);
            return null;
        }).join();
        // JEI's runtime comes up on the client thread, after the join's packets were handled.
        JeiRuntime runtime = new JeiRuntime(recipeManager);
        // Plugins see the runtime only on the client thread, and join makes the constructor return
        // after each plugin has handled it.
        Minecraft.getInstance().submit(() -> jeiPlugins.forEach(plugin -> plugin.onRuntimeAvailable(runtime))).join();
    }

    public static ExampleHost start(Path gameDir, boolean operator, Consumer<String> out) throws Exception {
        return new ExampleHost(gameDir, operator, out);
    }

    /**
     * "--op" makes the player an operator; any other argument replaces the game directory, so with
     * several the last wins, and the default is example/run.
     */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("example", "run");
        boolean operator = false;
        for (String arg : args) {
            if (arg.equals("--op")) {
                operator = true;
            } else {
                gameDir = Path.of(arg);
            }
        }
        ExampleHost host = start(gameDir, operator, System.out::println);
        System.out.println("Example host ready. Console: jeidrops stats | jeidrops rescan | reload | jei | stop; player chat: /jeidrops ...");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Stops at end of input or at a trimmed "stop" line; that line never reaches handleLine,
        // and the host is stopped afterwards.
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            host.handleLine(line);
        }
        host.stop();
    }

    /** Runs one console line; returns a command's result, or 0. */
    public int handleLine(String rawLine) {
        String line = rawLine.trim();
        if (line.isEmpty()) {
            return 0;
        }
        // Waits for the server's reload future, then for the client, so anything the reload sent
        // the player is handled before the next line.
        if (line.equals("reload")) {
            server.reloadResources().join();
            clientCatchUp();
            return 0;
        }
        if (line.equals("jei")) {
            showJei();
            return 0;
        }
        // The line keeps its leading '/', which performPrefixedCommand accepts; "/jeidrops stats"
        // runs as the player Dev, while "jeidrops stats" runs as the server console.
        boolean fromPlayer = line.startsWith("/");
        // The command runs on the server thread, and join hands its int result back to the console
        // thread.
        int result = server.submit(() -> server.getCommands().performPrefixedCommand(
                fromPlayer ? player.createCommandSourceStack() : server.createCommandSourceStack(), line)).join();
        // The next line is read once the client has handled what the command sent it.
        clientCatchUp();
        out.accept("Command result: " + result);
        return result;
    }

    /** Waits until the client has handled everything the server sent it so far. */
    static void clientCatchUp() {
        // This relies on the client running submitted tasks in order, so the empty task finishes
        // only after the work queued ahead of it.
        Minecraft.getInstance().submit(() -> { }).join();
    }

    public void stop() {
        // The server halts first, then plugins hear the runtime is gone on the client thread, and
        // the client level is cleared last.
        server.halt(true);
        Minecraft.getInstance().submit(() -> jeiPlugins.forEach(IModPlugin::onRuntimeUnavailable)).join();
        Minecraft.getInstance().level = null;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public RecipeManager recipeManager() {
        return recipeManager;
    }

    /** What JEI shows for each category: title, icon, then every visible recipe's card. */
    public void showJei() {
        for (IRecipeCategory<?> category : jeiRegistrations.categories()) {
            showCategory(category);
        }
    }

    private <T> void showCategory(IRecipeCategory<T> category) {
        // Prints a header line, for example "JEI category jeidrops:block_drops: Block Drops, icon
        // 16x16, ...", followed by the recipe count.
        List<T> recipes = recipeManager.getVisibleRecipes(category.getRecipeType());
        out.accept(String.format(Locale.ROOT, "JEI category %s: %s, icon %dx%d, %d x %d card, %d recipes",
                category.getRecipeType().getUid(), category.getTitle().getString(), category.getIcon().getWidth(),
                category.getIcon().getHeight(), category.getWidth(), category.getHeight(), recipes.size()));
        // One view with no overridden methods serves the draw and tooltip calls of every recipe in
        // the category.
        IRecipeSlotsView slotsView = new IRecipeSlotsView() {
        };
        for (T recipe : recipes) {
            ResourceLocation name = category.getRegistryName(recipe);
            out.accept("  recipe " + name);
            // A fresh layout per recipe keeps each card's slot list its own; IFocusGroup.EMPTY
            // lays the recipe out with no focus.
            RecipeLayout layout = new RecipeLayout();
            category.setRecipe(layout, recipe, IFocusGroup.EMPTY);
            for (RecipeLayout.Slot slot : layout.slots()) {
                out.accept(String.format(Locale.ROOT, "    slot %s at (%d,%d) [%s] %s", slot.role(), slot.x(), slot.y(), slot.background(), slot.stacks()));
            }
            // A fresh GuiGraphics per recipe, drawn at (0,0), so the printed coordinates are
            // relative to the card.
            GuiGraphics graphics = new GuiGraphics();
            category.draw(recipe, slotsView, graphics, 0, 0);
            for (GuiGraphics.Drawn drawn : graphics.drawn()) {
                // Item draws print their stack and all other draws print their text in quotes, for
                // example: string at (28,42) x1.00: "Stone".
                out.accept(String.format(Locale.ROOT, "    %s at (%d,%d) x%.2f: %s", drawn.kind(), drawn.x(), drawn.y(), drawn.scale(),
                        drawn.kind().equals("item") ? drawn.stack() : "\"" + drawn.text() + "\""));
            }
            // The mouse rests on the card's text column.
            for (Component line : category.getTooltipStrings(recipe, slotsView, 60, 30)) {
                out.accept("    tooltip: " + line.getString());
            }
        }
    }

    /** JEI finds plugins by their annotation in the mods' code; this host looks in the mod's. */
    private static List<IModPlugin> findJeiPlugins() throws IOException, URISyntaxException, ReflectiveOperationException {
        // The code source is either a classes directory or a jar, and the two branches below list
        // its entries.
        Path code = Path.of(JEIDrops.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> classNames = new ArrayList<>();
        if (Files.isDirectory(code)) {
            try (Stream<Path> files = Files.walk(code)) {
                files.map(file -> code.relativize(file).toString()).forEach(classNames::add);
            }
        } else {
            try (JarFile jar = new JarFile(code.toFile())) {
                jar.stream().forEach(entry -> classNames.add(entry.getName()));
            }
        }
        List<IModPlugin> plugins = new ArrayList<>();
        for (String file : classNames) {
            // Only top-level classes are checked; names with '$' are nested or anonymous classes.
            if (!file.endsWith(".class") || file.contains("$")) {
                continue;
            }
            // For example "dev/garrerix/jeidrops/X.class" becomes "dev.garrerix.jeidrops.X".
            String className = file.substring(0, file.length() - ".class".length()).replace(File.separatorChar, '.').replace('/', '.');
            // Loading with initialize=false means checking the annotation does not run any class's
            // static initializers.
            Class<?> type = Class.forName(className, false, ExampleHost.class.getClassLoader());
            if (type.isAnnotationPresent(JeiPlugin.class)) {
                // Each annotated class needs a no-argument constructor it can be built with, or
                // this call throws and startup fails.
                plugins.add((IModPlugin) type.getDeclaredConstructor().newInstance());
            }
        }
        return plugins;
    }
}
