/*
 * Routes /telnerix. A permission check comes first; then no arguments or a lone "help" shows the
 * help lines, "website" sends a fixed link, "reload" rereads the config and reruns loadData, and
 * anything else falls back to help. Tab completion offers the two subcommand names for the first
 * argument only. Every path returns true, so Bukkit never prints the command's usage text.
 */
package org.telnerix.spigot.commands;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.telnerix.spigot.TelneRix;
import org.telnerix.spigot.utils.Utils;

/**
 * Handles /telnerix. Every subcommand requires telnerix.admin.
 */
public class AdminCommands implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if(!sender.hasPermission("telnerix.admin")) {
            sender.sendMessage(Utils.color("You don't have the permission to use this command!"));
            return true;
        }


        if(args.length == 0 || (args.length == 1 && args[0].equalsIgnoreCase("help"))) {
            sendHelp(sender);
            return true;
        }
        // Lowercasing makes the subcommands case-insensitive; "help" followed by extra words
        // misses the earlier check and reaches default, which also shows help.
        switch (args[0].toLowerCase()) {
            case "website": {
                sender.sendMessage(Utils.color("&ahttps://telnerix.org/"));
                return true;
            }
            case "reload": {
                // reloadConfig must run before loadData so the key check sees the new file.
                // api-url takes effect on StatsUpdate's next run, but the placeholder flag is set
                // only in onEnable and is not re-read here.
                TelneRix.getInstance().reloadConfig();
                TelneRix.getInstance().loadData();
                sender.sendMessage(Utils.color("&aReloaded Config"));
                return true;
            }
            default: {
                sendHelp(sender);
                return true;
            }
        }
    }

    public static void sendHelp(CommandSender sender) {
        sender.sendMessage(Utils.color("&6&lTelneRix Help list:"));
        sender.sendMessage(Utils.color("&f- &e/mcs reload"));
        sender.sendMessage(Utils.color("&f- &e/mcs website"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) throws IllegalArgumentException {
        List<String> tabCompletion = Lists.newArrayList();

        // Suggestions are offered for the first argument only and are not narrowed by what has
        // been typed so far.
        if(args.length == 1) {
            tabCompletion.add("reload");
            tabCompletion.add("website");

            return tabCompletion;
        }

        // Returns an empty list rather than null, which Bukkit would turn into online player
        // names.
        return ImmutableList.of();
    }
}
