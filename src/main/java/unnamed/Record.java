package unnamed;

public class Record {
    public final Flag flag = new Flag();

    public static class Flag {
        public boolean set;

        public boolean isSet() {
            return set;
        }
    }
}
