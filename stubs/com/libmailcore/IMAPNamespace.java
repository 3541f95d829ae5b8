package com.libmailcore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** Stand-in for MailCore2's native Android binding: the personal namespace (prefix and delimiter). */
public class IMAPNamespace {
    /**
     * One prefix and delimiter only; MailCore's namespace keeps several items and uses the one
     * that matches a path.
     */
    private final String prefix;
    private final String delimiter;

    IMAPNamespace(String prefix, char delimiter) {
        this.prefix = prefix;
        this.delimiter = String.valueOf(delimiter);
    }

    public List<String> componentsFromPath(String path) {
        if (path.startsWith(prefix)) {
            path = path.substring(prefix.length());
        }
        List<String> components = new ArrayList<>(Arrays.asList(path.split(Pattern.quote(delimiter))));
        if (components.size() > 1 && components.get(0).isEmpty()) {
            components.remove(0);
        }
        return components;
    }

    public String pathForComponents(List<String> components) {
        return prefix + String.join(delimiter, components);
    }
}
