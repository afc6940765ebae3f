/*
 * Holds smeared copies after repair. A copy owned by this school is counted until arrangeBooks
 * hands it to the arranging librarian. A copy owned by another school is queued under that school
 * and later sent to its purchasing department as a return. transportOnlyForPrint reports a queue
 * and leaves it intact, while sendBooksToOtherPurchasingDepartment delivers and empties it, so
 * printing has to come first.
 */
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LogisticsDivision {
    private final String schoolName;
    private int[] currentDate;

    public LogisticsDivision(String name, int[] currentDate) {
        this.schoolName = name;
        this.currentDate = currentDate;
    }

    /**
     * Outer keys keep first-queued order, but each inner HashMap gives no set order among titles
     * of one school.
     */
    private final HashMap<String, HashMap<String, Integer>> booksToSend = new LinkedHashMap<>();
    private final HashMap<String, Integer> books = new LinkedHashMap<>();

    /**
     * From school "S1", addBrokenBook("B-1", "S2") twice leaves {"S2": {"B-1": 2}}, while ("B-1",
     * "S1") adds to books instead.
     */
    public void addBrokenBook(String bookName, String destinationSchoolName) {
        if (!destinationSchoolName.equals(this.schoolName)) {
            booksToSend.computeIfAbsent(destinationSchoolName, k -> new HashMap<>());
            booksToSend.get(destinationSchoolName).merge(bookName, 1, Integer::sum);
        } else {
            books.merge(bookName, 1, Integer::sum);
        }
    }

    /**
     * Makes one receiveBook call per copy, so a count of 2 means two calls, then empties that
     * school's map but keeps its key.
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
                // The copy name is prefixed with the receiving school, not with this division's
                // school.
                System.out.printf("%s %s got transported by %s in %s%n",
                        getDate(), purchasingDepartment.getSchoolName() + "-" + entry.getKey(), purchasingDepartment, schoolName);
            }
        }
    }

    public void arrangeBooks(ArrangeLibrarian arrangeLibrarian) {
        for (Map.Entry<String, Integer> entry : books.entrySet()) {
            for (int i = 0; i < entry.getValue(); ++i) {
                arrangeLibrarian.takeInBook(entry.getKey());
            }
        }
        books.clear();
    }

    public void update(int[] currentDate) {
        this.currentDate = currentDate;
    }

    private String getDate() {
        return String.format("[%d-%02d-%02d]", currentDate[0], currentDate[1], currentDate[2]);
    }

    @Override
    public String toString() {
        return "logistics division";
    }

    public boolean containsBook(String bookName) {
        return books.containsKey(bookName) && books.get(bookName) > 0;
    }

}
