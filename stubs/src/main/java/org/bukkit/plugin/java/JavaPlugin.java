// Stand-in for the Spigot server API's org.bukkit.plugin.java.JavaPlugin: the base of a plug-in, given its data
// folder, plugin.yml and class loader by the host stand-in, with its config.yml and logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

/**
 * Keeps the data folder, description and loader given to init, loads config.yml lazily with the
 * packaged copy as defaults, and prints log records through the server.
 */
public abstract class JavaPlugin {
    private File dataFolder;
    private PluginDescriptionFile description;
    private ClassLoader loader;
    private FileConfiguration config;
    private Logger logger;

    public void init(File dataFolder, PluginDescriptionFile description, ClassLoader loader) {
        this.dataFolder = dataFolder;
        this.description = description;
        this.loader = loader;
        this.logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                Bukkit.getServer().print("[" + record.getLevel() + "] [" + getName() + "] " + record.getMessage());
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = loader.getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        try (InputStream in = file.exists() ? new FileInputStream(file) : null;
             InputStream defaults = loader.getResourceAsStream("config.yml")) {
            config = new FileConfiguration(read(in), read(defaults));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<?, ?> read(InputStream in) {
        Object yaml = in == null ? null : new Yaml().load(in);
        return yaml instanceof Map ? (Map<?, ?>) yaml : Collections.emptyMap();
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Unlike Bukkit, which returns null for a command owned by another plug-in, this stub asks the
     * server by name alone, with no ownership check.
     */
    public PluginCommand getCommand(String name) {
        return Bukkit.getServer().getPluginCommand(name);
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }
}
