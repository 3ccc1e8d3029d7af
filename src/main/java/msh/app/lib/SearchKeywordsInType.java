/*
 * Where keyword searches look: subject, body or both. fromString compares case-insensitively
 * against the lower-case names from toString and falls back to SUBJECT; for example,
 * "Subject-Body" gives SUBJECT_BODY. A null argument throws NullPointerException, because
 * equalsIgnoreCase is called on it.
 */
package msh.app.lib;

public enum SearchKeywordsInType {
  SUBJECT,
  BODY,
  SUBJECT_BODY;

  public static SearchKeywordsInType fromString(String type) {
    if (type.equalsIgnoreCase(BODY.toString())) {
      return BODY;
    } else if (type.equalsIgnoreCase(SUBJECT_BODY.toString())) {
      return SUBJECT_BODY;
    }

    return SUBJECT;
  }

  @Override
  public String toString() {
    switch (this) {
      case BODY:
        return "body";
      case SUBJECT_BODY:
        return "subject-body";
      default:
        return "subject";
    }
  }
}
