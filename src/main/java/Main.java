import java.util.Scanner;

public class Main {
    public static void main(String[] args) {
        Scheduler scheduler = new Scheduler();
        Scanner sc = new Scanner(System.in);
        int n = Integer.parseInt(sc.nextLine());
        while (n-- > 0) {
            String longName = sc.next();
            scheduler.addSchool(longName);
            String bookNumber = sc.next();
            int m = Integer.parseInt(bookNumber);
            // Consumes the rest of the school header line so each following nextLine returns one
            // whole book entry.
            sc.nextLine();
            while (m-- > 0) {
                scheduler.addBook(longName, sc.nextLine());
            }
        }
        int q = Integer.parseInt(sc.nextLine());
        while (q-- > 0) {
            scheduler.addRequest(sc.nextLine());
        }
        // Closes the last request day: pending lending and transport lines are printed.
        scheduler.closeLibrary();
    }
}
