package core.strings.lookup;

// The app's string table: just the ids that the service uses.
public class StringLookup {

    /**
     * Ids not listed here return null, so callers pass only these ids.
     */
    public static String lookup(int id) {
        switch (id) {
            case 128:
                return "%d:%02d:%02d";
            case 129:
                return "%02d:%02d";
            case 133:
                return "items";
            case 134:
                return "index";
        }
        return null;
    }
}
