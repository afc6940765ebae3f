/**
 * Describes one copy by its "type-serial" name and owning school; its only changing state is a
 * smear flag that can be set but never cleared.
 */
public class Book {
    private final String bookName;
    private final String bookType;
    private final String schoolName;
    private final int bookSerial;
    private boolean isSmeared;

    /**
     * The whole info string stays as the name; e.g. "B-0042" gives type "B" and serial 42, while
     * input without "-" or with a non-numeric serial throws.
     */
    public Book(String bookInfo, String schoolName) {
        this.bookName = bookInfo;
        String[] fields = bookInfo.split("-");
        this.bookType = fields[0];
        this.bookSerial = Integer.parseInt(fields[1]);
        this.isSmeared = false;
        this.schoolName = schoolName;
    }

    public void smear() {
        this.isSmeared = true;
    }

    public String getBookName() {
        return bookName;
    }

    public int getBookSerial() {
        return bookSerial;
    }

    public String getBookType() {
        return bookType;
    }

    public boolean isSmeared() {
        return isSmeared;
    }

    public String getSchoolName() {
        return schoolName;
    }
}
