package unnamed;

public class Record {
    public final Flag handle = new Flag();

    public static class Flag {
        public boolean set;

        public boolean isSet() {
            return set;
        }
    }
}
