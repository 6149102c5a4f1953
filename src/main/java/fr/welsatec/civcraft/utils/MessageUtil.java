package fr.welsatec.civcraft.utils;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Sends the texts of messages.yml. {name} placeholders are filled and & colour codes become
 * colours; a key that the file lacks is sent as the key itself.
 */
public class MessageUtil {

    private FileConfiguration messages;

    public MessageUtil(FileConfiguration messages) {
        this.messages = messages;
    }

    public void setMessages(FileConfiguration messages) {
        this.messages = messages;
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        String text = ChatColor.translateAlternateColorCodes('&', messages.getString(key, key));
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            text = text.replace("{" + placeholder.getKey() + "}", placeholder.getValue());
        }
        sender.sendMessage(text);
    }
}
