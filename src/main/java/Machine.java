/*
 * Holds copies taken back or refused at the self-service machine, split by owning school. Copies
 * of its own school are counted until arrange hands them to the arranging librarian. Copies of
 * other schools are queued per school until sent to that school's purchasing department as
 * returns. transportOnlyForPrint only reports a queue, and sendBooksToOtherPurchasingDepartment
 * delivers and empties it, so the report must come first.
 */
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Machine {
    private final String schoolName;
    private int[] currentDate;

    public Machine(String name, int[] date) {
        this.schoolName = name;
        this.currentDate = date;
    }

    public void update(int[] currentDate) {
        this.currentDate = currentDate;
    }

    /**
     * Outer keys keep first-queued order, while each inner HashMap gives no set order among one
     * school's titles.
     */
    private final HashMap<String, HashMap<String, Integer>> booksToSend = new LinkedHashMap<>();
    private final HashMap<String, Integer> books = new LinkedHashMap<>();

    /**
     * From a machine of school "S1", two calls with ("B-1", "S2") leave booksToSend as {"S2":
     * {"B-1": 2}}, while ("B-1", "S1") adds to books.
     */
    public void addTempBook(String bookName, String schoolName) {
        if (schoolName.equals(this.schoolName)) {
            books.merge(bookName, 1, Integer::sum);
        } else {
            booksToSend.computeIfAbsent(schoolName, k -> new HashMap<>());
            booksToSend.get(schoolName).merge(bookName, 1, Integer::sum);
        }
    }

    /**
     * A department of the machine's own school is skipped, since its copies sit in books rather
     * than the queue.
     */
    public void sendBooksToOtherPurchasingDepartment(PurchasingDepartment purchasingDepartment) {
        if (purchasingDepartment.getSchoolName().equals(schoolName)) {
            return;
        }
        booksToSend.computeIfAbsent(purchasingDepartment.getSchoolName(), k -> new HashMap<>());
        HashMap<String, Integer> queuedBooks = booksToSend.get(purchasingDepartment.getSchoolName());
        for (Map.Entry<String, Integer> entry : queuedBooks.entrySet()) {
            for (int i = 0; i < entry.getValue(); ++i) {
                purchasingDepartment.receiveBook(entry.getKey(), schoolName, "return");
            }
        }
        // Keeps the school key with an empty map, so a repeated send makes no calls.
        booksToSend.get(purchasingDepartment.getSchoolName()).clear();
    }

    public void transportOnlyForPrint(PurchasingDepartment purchasingDepartment) {
        if (purchasingDepartment.getSchoolName().equals(schoolName)) {
            return;
        }
        booksToSend.computeIfAbsent(purchasingDepartment.getSchoolName(), k -> new HashMap<>());
        HashMap<String, Integer> queuedBooks = booksToSend.get(purchasingDepartment.getSchoolName());
        for (Map.Entry<String, Integer> entry : queuedBooks.entrySet()) {
            for (int i = 0; i < entry.getValue(); ++i) {
                // Prints one line per queued copy, prefixed with the receiving school's name.
                System.out.printf("%s %s got transported by %s in %s%n",
                        getDate(), purchasingDepartment.getSchoolName() + "-" + entry.getKey(), purchasingDepartment, schoolName);
            }
        }
    }

    public void arrange(ArrangeLibrarian arrangeLibrarian) {
        for (Map.Entry<String, Integer> entry : books.entrySet()) {
            for (int i = 0; i < entry.getValue(); ++i) {
                arrangeLibrarian.takeInBook(entry.getKey());
            }
        }
        // Cleared only after every copy has been handed over, one takeInBook call each.
        books.clear();
    }

    private String getDate() {
        return String.format("[%d-%02d-%02d]", currentDate[0], currentDate[1], currentDate[2]);
    }

    @Override
    public String toString() {
        return "self-service machine";
    }

    public boolean containsBook(String bookName) {
        return books.containsKey(bookName) && books.get(bookName) > 0;
    }

}
