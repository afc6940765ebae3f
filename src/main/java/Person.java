/*
 * Tracks the books one person holds, keyed by book name, and answers whether a new book of a given
 * type may be taken.
 */
import java.util.HashMap;
import java.util.Map;

public class Person {
    private final String name;
    private final HashMap<String, Book> books;

    public Person(String name) {
        this.name = name;
        this.books = new HashMap<>();
    }

    public void addBook(String bookName, String schoolName) {
        // put replaces any Book already stored under the same name, so there is one entry per
        // title.
        books.put(bookName, new Book(bookName, schoolName));
    }

    /**
     * Assumes the person holds bookName; for a name not held, get returns null and the call throws
     * NullPointerException.
     */
    public boolean isSmeared(String bookName) {
        return books.get(bookName).isSmeared();
    }

    public void returnBook(String bookName) {
        books.remove(bookName);
    }

    public void smearBook(String bookName) {
        books.get(bookName).smear();
    }

    public Book getBook(String bookName) {
        return books.get(bookName);
    }

    /**
     * B is refused while the person holds any B book, and C while they hold that exact title; any
     * other type is always allowed.
     */
    public boolean isQualified(String bookType, String bookName) {
        if (bookType.equals("B")) {
            for (Map.Entry<String, Book> entry : books.entrySet()) {
                if (entry.getValue().getBookType().equals(bookType)) {
                    return false;
                }
            }
            return true;
        } else if (bookType.equals("C")) {
            return !books.containsKey(bookName);
        }
        return true;
    }

    public int typeNum(String bookType) {
        int count = 0;
        for (Map.Entry<String, Book> entry : books.entrySet()) {
            if (entry.getValue().getBookType().equals(bookType)) {
                count += 1;
            }
        }
        return count;
    }
}
