/*
 * Gathers copies by name as running counts, then passes every gathered copy, one takeInBook call
 * per copy, to the ordering librarian and empties itself.
 */
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ArrangeLibrarian {
    /**
     * Built as a LinkedHashMap, so putOutBooks walks titles in the order they were first taken in;
     * e.g. taking "B-1" in twice stores 2 and later gives two calls.
     */
    private final HashMap<String, Integer> books; //[bookName: number]
    private final String schoolName;
    private int[] currentDate;

    public ArrangeLibrarian(String name, int[] date) {
        this.books = new LinkedHashMap<>();
        this.schoolName = name;
        this.currentDate = date;
    }

    public void takeInBook(String bookName) {
        this.books.merge(bookName, 1, Integer::sum);
    }

    public void putOutBooks(OrderLibrarian orderLibrarian) {
        for (Map.Entry<String, Integer> entry : books.entrySet()) {
            for (int i = 0; i < entry.getValue(); ++i) {
                orderLibrarian.takeInBook(entry.getKey());
            }
        }
        this.books.clear();
    }

    private String getDate() {
        return String.format("[%d-%02d-%02d]", currentDate[0], currentDate[1], currentDate[2]);
    }

    public void update(int[] currentDate) {
        this.currentDate = currentDate;
    }

    @Override
    public String toString() {
        return "arranging librarian";
    }
}
