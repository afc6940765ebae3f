/**
 * Parses one request line of date, person, request type and book, split on single spaces, into
 * read-only fields. The school is the part of the person id before its first hyphen, and the book
 * type the part of the book name before its first hyphen.
 */
public class Request {
    private final int[] date;
    private final String requestType;
    private final String bookType;
    private final int bookSerial;
    private final String personId;
    private final String bookName;
    private final String schoolName;

    public Request(String info) {
        String[] fields = info.split(" ");
        // Strips the first and last characters, then splits on hyphens; "[2023-01-05]" gives 2023,
        // 1, 5.
        String[] dateFields = fields[0].substring(1, fields[0].length() - 1).split("-");
        date = new int[3];
        for (int i = 0; i < 3; i++) {
            date[i] = Integer.parseInt(dateFields[i]);
        }
        String[] personFields = fields[1].split("-");
        personId = fields[1];
        schoolName = personFields[0];
        requestType = fields[2];
        String[] bookFields = fields[3].split("-");
        bookType = bookFields[0];
        // The part after the first hyphen must parse as an integer: B-0002 gives serial 2.
        bookSerial = Integer.parseInt(bookFields[1]);
        bookName = fields[3];
    }

    public int[] getDate() {
        return date;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getBookType() {
        return bookType;
    }

    public int getBookSerial() {
        return bookSerial;
    }

    public String getPersonId() {
        return personId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getSchoolName() {
        return schoolName;
    }
}
