// Stand-in for the host framework: only what the plug-in calls, on java.text.MessageFormat.
package net.brirodor.util.lang;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** A text from messages.properties in the class's package, under the key SimpleClassName.key. */
public final class Message {

    private final String mPattern;

    public Message(Class<?> in_Class, String in_Key) {
        ResourceBundle zBundle = ResourceBundle.getBundle(in_Class.getPackageName() + ".messages", java.util.Locale.getDefault(), in_Class.getClassLoader());
        mPattern = zBundle.getString(in_Class.getSimpleName() + "." + in_Key);
    }

    public String format() {
        return format(new Object[0]);
    }

    public String format(Object[] in_Arguments) {
        return MessageFormat.format(mPattern, in_Arguments);
    }
}
