package ru.pelraro.logic.content;

public class ImapDomainMatchInfo {
    private final String domain;

    public ImapDomainMatchInfo(String domain) {
        this.domain = domain;
    }

    public static String extractDomain(String email) {
        String[] strings = email.split("@");
        return strings[strings.length - 1];
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImapDomainMatchInfo that = (ImapDomainMatchInfo) o;
        if (domain != null ? !domain.equals(that.domain) : that.domain != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return domain != null ? domain.hashCode() : 0;
    }
}
