// Sample database folder (drouteext-gtfs.sqlite + the native stand-in's timetable files), built from stubs/sample.
package standin;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SampleDatabase {
    public static File build(File dir) throws IOException {
        File sample = new File("stubs/sample");
        File dbFile = new File(dir, "drouteext-gtfs.sqlite");
        dir.mkdirs();
        dbFile.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        try {
            StringBuilder sql = new StringBuilder();
            for (String line : Files.readAllLines(new File(sample, "drouteext-gtfs.sql").toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("--")) continue;
                sql.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    db.execSQL(sql.toString());
                    sql.setLength(0);
                }
            }
        } finally {
            db.close();
        }
        for (String name : new String[] {"stopsets.txt", "trips.txt"}) {
            Files.copy(new File(sample, name).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir;
    }
}
