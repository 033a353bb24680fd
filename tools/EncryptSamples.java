// Data tool, run by hand from the project folder after a build:
//   java -cp target/classes tools/EncryptSamples.java
// Encrypts the sample texts of tools/samples.txt with the app's own MyCryptography under a new
// password, salt and IV, and writes them as UPDATE statements into the protected-columns block of
// src/main/sql/eortologion.sql. It also writes the matching key string into src/main/c/foo.c,
// which the native bar() returns: 32 hex chars of IV, the 34-char password, then the hex salt.
// samples.txt: one value a line, "table.column.id<TAB>text"; blank lines and lines starting
// with '#' are skipped.
import gr.dorvomex.athonitetime.utils.crypto.MyCryptography;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.List;

public class EncryptSamples {
    static final String BEGIN = "-- BEGIN protected columns";
    static final String END = "-- END protected columns";
    static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    public static void main(String[] args) throws Exception {
        Path samples = Path.of("tools/samples.txt");
        Path sql = Path.of("src/main/sql/eortologion.sql");
        Path c = Path.of("src/main/c/foo.c");

        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 34; i++) {
            password.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        MyCryptography crypto = new MyCryptography(password.toString());
        crypto.setupEncrypt();
        MyCryptography check = new MyCryptography(password.toString());
        check.setupDecrypt(crypto.getInitVector(), crypto.getSalt());

        StringBuilder block = new StringBuilder(BEGIN).append(" (tools/EncryptSamples.java writes this block)\n");
        int count = 0;
        for (String line : Files.readAllLines(samples, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            int tab = line.indexOf('\t');
            String[] key = line.substring(0, tab).split("\\.");
            String text = line.substring(tab + 1);
            String cipher = crypto.encrypt(text);
            if (cipher == null || cipher.indexOf('\'') >= 0 || !text.equals(check.decrypt(cipher))) {
                throw new IllegalStateException("cannot encrypt " + line.substring(0, tab));
            }
            block.append("UPDATE ").append(key[0]).append(" SET ").append(key[1]).append("='").append(cipher)
                    .append("' WHERE id=").append(Long.parseLong(key[2])).append(";\n");
            count++;
        }
        block.append(END).append('\n');

        String sqlText = Files.readString(sql, StandardCharsets.UTF_8);
        int from = sqlText.indexOf(BEGIN);
        int endLine = sqlText.indexOf('\n', sqlText.indexOf(END));
        int to = endLine < 0 ? sqlText.length() : endLine + 1;
        Files.writeString(sql, sqlText.substring(0, from) + block + sqlText.substring(to), StandardCharsets.UTF_8);

        String key = crypto.getInitVector() + password + crypto.getSalt();
        List<String> cLines = Files.readAllLines(c, StandardCharsets.UTF_8);
        for (int i = 0; i < cLines.size(); i++) {
            if (cLines.get(i).startsWith("static const char KEY[]")) {
                cLines.set(i, "static const char KEY[] = \"" + key + "\";");
            }
        }
        Files.write(c, cLines, StandardCharsets.UTF_8);

        System.out.println(count + " values encrypted into " + sql + "; key written to " + c);
    }
}
