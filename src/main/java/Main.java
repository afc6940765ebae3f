/*
 * Reads the schools with their books, then the requests, feeding each to one Scheduler, and
 * finally closes the last day.
 */
import java.util.Scanner;

public class Main {
    public static void main(String[] args) {
        Scheduler scheduler = new Scheduler();
        Scanner sc = new Scanner(System.in);
        int n = Integer.parseInt(sc.nextLine());
        while (n-- > 0) {
            String schoolName = sc.next();
            scheduler.addSchool(schoolName);
            int m = Integer.parseInt(sc.next());
            // Consumes the rest of the school line so each book name is read as a whole line.
            sc.nextLine();
            while (m-- > 0) {
                scheduler.addBook(schoolName, sc.nextLine());
            }
        }
        int q = Integer.parseInt(sc.nextLine());
        while (q-- > 0) {
            scheduler.addRequest(sc.nextLine());
        }
        scheduler.closeLibrary();
    }
}
