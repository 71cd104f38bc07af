package account.util;

import java.util.Arrays;
import java.util.List;

public class EmailDomainList {
    public List<String> defaultDomains = Arrays.asList("gmail.com", "yahoo.com", "hotmail.com", "outlook.com");
    public List<String> extraDomains = Arrays.asList("icloud.com", "aol.com", "mail.ru", "yandex.ru", "live.com", "msn.com");
}
