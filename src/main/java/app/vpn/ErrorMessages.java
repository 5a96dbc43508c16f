/*
 * Decides whether an error text may be shown to the user or must be replaced by the caller's
 * fallback.
 */
package app.vpn;

public abstract class ErrorMessages {
    // 含技术细节的错误信息不直接展示给用户
    public static final kotlin.text.Regex SENSITIVE_PATTERN;

    static {
        SENSITIVE_PATTERN = new kotlin.text.Regex("(?i)(sni\\s*=|issuer\\s*=|subject\\s*=|generate_204|x365|xhttp|reality|\\btls\\b|certificate|mitm|peer not authenticated|https?://|all attempts failed|dial tcp|\\beof\\b|connection refused|i/o timeout|xudp|websocket|\\bgrpc\\b|\\bproxy\\b|\\bsocks\\b|private key|access[_-]?token|password\\s*=|uuid\\s*=)");
    }

    public static String pickDisplayMessage(String text, String fallback) {
        String trimmed;
        trimmed = (text != null) ? kotlin.text.StringsKt.trim(text).toString() : null;
        if (trimmed == null) trimmed = "";
        // Null, blank, or a case-insensitive match of the pattern anywhere in the text gives the
        // fallback, so "dial tcp failed" is replaced.
        if ((trimmed.length() == 0) || SENSITIVE_PATTERN.toPattern().matcher(trimmed).find()) {
            return fallback;
        }
        // 含中文字符的信息直接展示
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            // Any character from U+4E00 up to but not including U+A000 lets the trimmed text
            // through, so a Chinese message is shown while plain English text falls back.
            if ('一' <= c && c < 'ꀀ') {
                return trimmed;
            }
        }
        return trimmed.startsWith("请先完成", 0) ? trimmed : fallback;
    }
}
