/*
 * Holds copies gathered at the borrowing desk, split by owning school. Copies of its own school
 * are counted until arrange hands them to the arranging librarian. Copies of other schools are
 * queued per destination school until they are sent to that school's purchasing department as
 * returns. transportOnlyForPrint reports a queue without emptying it, so it must run before
 * sendBooksToOtherPurchasingDepartment to show anything.
 */
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BorrowAndReturnLibrarian {
    private final HashMap<String, Integer> books;
    /**
     * Outer keys keep first-queued order, but each inner map is a plain HashMap, so copies bound
     * for one school go out in hash order.
     */
    private final HashMap<String, HashMap<String, Integer>> booksToSend;
    private final String schoolName;
    private int[] currentDate;

    public BorrowAndReturnLibrarian(String name, int[] date) {
        this.books = new LinkedHashMap<>();
        this.booksToSend = new LinkedHashMap<>();
        this.schoolName = name;
        this.currentDate = date;
    }

    /**
     * From a desk of school "S1", two calls with ("B-1", "S2") leave booksToSend as {"S2": {"B-1":
     * 2}}, while ("B-1", "S1") adds to books instead.
     */
    public void addTempBook(String bookName, String schoolName) {
        if (schoolName.equals(this.schoolName)) {
            books.merge(bookName, 1, Integer::sum);
        } else {
            booksToSend.computeIfAbsent(schoolName, k -> new HashMap<>());
            booksToSend.get(schoolName).merge(bookName, 1, Integer::sum);
        }
    }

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
        // Clears the inner map but keeps the destination key, so later queueing for that school
        // reuses the same map.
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
        // Every local copy has now been handed over, so a second arrange in a row passes nothing.
        this.books.clear();
    }

    private String getDate() {
        return String.format("[%d-%02d-%02d]", currentDate[0], currentDate[1], currentDate[2]);
    }

    public void update(int[] currentDate) {
        this.currentDate = currentDate;
    }

    public boolean containsBook(String bookName) {
        return books.containsKey(bookName) && books.get(bookName) > 0;
    }

    @Override
    public String toString() {
        return "borrowing and returning librarian";
    }

}
