package model;

/** ICAO DG11 (additional personal details) facts; no personal values. */
@androidx.annotation.Keep
public class PersonData {
    /**
     * Every field is boxed and starts as null, so null, false and true are three different states;
     * unboxing a null one into a primitive throws a NullPointerException. No setter looks at any
     * other field, so a Present of false beside a Contains of true is accepted as given.
     */
    private Boolean primaryFieldPresent;
    private Boolean primaryFieldContainsLetters;
    private Boolean primaryFieldContainsWhitespace;
    private Boolean primaryFieldContainsPunctuation;
    private Boolean primaryFieldContainsSymbols;
    private Boolean primaryFieldContainsDigits;
    private Boolean primaryFieldContainsLowercase;
    private Boolean primaryFieldContainsUppercase;
    private Boolean primaryFieldContainsNonLatin;
    /**
     * ValidLength and ValidCharacters are stored as given; nothing here derives them from the
     * Contains flags or from each other.
     */
    private Boolean primaryFieldValidLength;
    private Boolean primaryFieldValidCharacters;
    /**
     * The same eleven flags, in the same order, repeat for each of the ten text fields:
     * primaryField, secondaryField, tertiaryField, documentDetails, fullName, otherNames,
     * numberField, issuer, tailEntries and personNames.
     */
    private Boolean secondaryFieldPresent;
    private Boolean secondaryFieldContainsLetters;
    private Boolean secondaryFieldContainsWhitespace;
    private Boolean secondaryFieldContainsPunctuation;
    private Boolean secondaryFieldContainsSymbols;
    private Boolean secondaryFieldContainsDigits;
    private Boolean secondaryFieldContainsLowercase;
    private Boolean secondaryFieldContainsUppercase;
    private Boolean secondaryFieldContainsNonLatin;
    private Boolean secondaryFieldValidLength;
    private Boolean secondaryFieldValidCharacters;
    private Boolean tertiaryFieldPresent;
    private Boolean tertiaryFieldContainsLetters;
    private Boolean tertiaryFieldContainsWhitespace;
    private Boolean tertiaryFieldContainsPunctuation;
    private Boolean tertiaryFieldContainsSymbols;
    private Boolean tertiaryFieldContainsDigits;
    private Boolean tertiaryFieldContainsLowercase;
    private Boolean tertiaryFieldContainsUppercase;
    private Boolean tertiaryFieldContainsNonLatin;
    private Boolean tertiaryFieldValidLength;
    private Boolean tertiaryFieldValidCharacters;
    private Boolean documentDetailsPresent;
    private Boolean documentDetailsContainsLetters;
    private Boolean documentDetailsContainsWhitespace;
    private Boolean documentDetailsContainsPunctuation;
    private Boolean documentDetailsContainsSymbols;
    private Boolean documentDetailsContainsDigits;
    private Boolean documentDetailsContainsLowercase;
    private Boolean documentDetailsContainsUppercase;
    private Boolean documentDetailsContainsNonLatin;
    private Boolean documentDetailsValidLength;
    private Boolean documentDetailsValidCharacters;
    private Boolean fullNamePresent;
    private Boolean fullNameContainsLetters;
    private Boolean fullNameContainsWhitespace;
    private Boolean fullNameContainsPunctuation;
    private Boolean fullNameContainsSymbols;
    private Boolean fullNameContainsDigits;
    private Boolean fullNameContainsLowercase;
    private Boolean fullNameContainsUppercase;
    private Boolean fullNameContainsNonLatin;
    private Boolean fullNameValidLength;
    private Boolean fullNameValidCharacters;
    private Boolean otherNamesPresent;
    private Boolean otherNamesContainsLetters;
    private Boolean otherNamesContainsWhitespace;
    private Boolean otherNamesContainsPunctuation;
    private Boolean otherNamesContainsSymbols;
    private Boolean otherNamesContainsDigits;
    private Boolean otherNamesContainsLowercase;
    private Boolean otherNamesContainsUppercase;
    private Boolean otherNamesContainsNonLatin;
    private Boolean otherNamesValidLength;
    private Boolean otherNamesValidCharacters;
    private Boolean numberFieldPresent;
    private Boolean numberFieldContainsLetters;
    private Boolean numberFieldContainsWhitespace;
    private Boolean numberFieldContainsPunctuation;
    private Boolean numberFieldContainsSymbols;
    private Boolean numberFieldContainsDigits;
    private Boolean numberFieldContainsLowercase;
    private Boolean numberFieldContainsUppercase;
    private Boolean numberFieldContainsNonLatin;
    private Boolean numberFieldValidLength;
    private Boolean numberFieldValidCharacters;
    private Boolean issuerPresent;
    private Boolean issuerContainsLetters;
    private Boolean issuerContainsWhitespace;
    private Boolean issuerContainsPunctuation;
    private Boolean issuerContainsSymbols;
    private Boolean issuerContainsDigits;
    private Boolean issuerContainsLowercase;
    private Boolean issuerContainsUppercase;
    private Boolean issuerContainsNonLatin;
    private Boolean issuerValidLength;
    private Boolean issuerValidCharacters;
    private Boolean tailEntriesPresent;
    private Boolean tailEntriesContainsLetters;
    private Boolean tailEntriesContainsWhitespace;
    private Boolean tailEntriesContainsPunctuation;
    private Boolean tailEntriesContainsSymbols;
    private Boolean tailEntriesContainsDigits;
    private Boolean tailEntriesContainsLowercase;
    private Boolean tailEntriesContainsUppercase;
    private Boolean tailEntriesContainsNonLatin;
    private Boolean tailEntriesValidLength;
    private Boolean tailEntriesValidCharacters;
    private Boolean personNamesPresent;
    private Boolean personNamesContainsLetters;
    private Boolean personNamesContainsWhitespace;
    private Boolean personNamesContainsPunctuation;
    private Boolean personNamesContainsSymbols;
    private Boolean personNamesContainsDigits;
    private Boolean personNamesContainsLowercase;
    private Boolean personNamesContainsUppercase;
    private Boolean personNamesContainsNonLatin;
    private Boolean personNamesValidLength;
    private Boolean personNamesValidCharacters;
    /**
     * Separators and Fillers flags exist only for fullName and otherNames, not for the other eight
     * groups.
     */
    private Boolean fullNameContainsSeparators;
    private Boolean fullNameContainsFillers;
    private Boolean otherNamesContainsSeparators;
    private Boolean otherNamesContainsFillers;
    /**
     * Counts are Integer, so they can be null, and no setter rejects negative values.
     */
    private Integer otherNamesCount;
    private Integer tailEntriesCount;
    private Integer personNamesCount;
    private Boolean compositeDataPresent;
    private Boolean fullDatePresent;
    /**
     * The year is set on its own; nothing ties it to fullDatePresent, so a year may be held while
     * that flag is false or null.
     */
    private Integer fullDateYear;
    /**
     * entriesNotEmpty and entriesPresent are separate fields that nothing here keeps in agreement.
     */
    private Boolean entriesNotEmpty;
    private Boolean entriesPresent;
    /**
     * The list is stored and returned as the same object, so changes made through either reference
     * show up in this instance; its elements may be null.
     */
    private java.util.List<Integer> extraValues;
    /**
     * These cross-field flags hold only the outcome of a comparison; the name values compared are
     * not kept in this class.
     */
    private Boolean fullNameStartsWithPrimaryName;
    private Boolean fullNameContainsPrimaryName;
    private Boolean fullNameStartsWithSecondaryName;
    private Boolean fullNameContainsSecondaryName;
    private Boolean otherNamesContainPrimaryName;
    private Boolean otherNamesContainSecondaryName;
    /**
     * Holds only whether the number matched the MRZ; no MRZ text is stored here.
     */
    private Boolean numberFieldMatchesMrz;

    /**
     * Accessors are plain field reads and writes with no checks, copies or defaults.
     */
    public Boolean getPrimaryFieldPresent() { return primaryFieldPresent; }
    public void setPrimaryFieldPresent(Boolean value) { this.primaryFieldPresent = value; }
    public Boolean getPrimaryFieldContainsLetters() { return primaryFieldContainsLetters; }
    public void setPrimaryFieldContainsLetters(Boolean value) { this.primaryFieldContainsLetters = value; }
    public Boolean getPrimaryFieldContainsWhitespace() { return primaryFieldContainsWhitespace; }
    public void setPrimaryFieldContainsWhitespace(Boolean value) { this.primaryFieldContainsWhitespace = value; }
    public Boolean getPrimaryFieldContainsPunctuation() { return primaryFieldContainsPunctuation; }
    public void setPrimaryFieldContainsPunctuation(Boolean value) { this.primaryFieldContainsPunctuation = value; }
    public Boolean getPrimaryFieldContainsSymbols() { return primaryFieldContainsSymbols; }
    public void setPrimaryFieldContainsSymbols(Boolean value) { this.primaryFieldContainsSymbols = value; }
    public Boolean getPrimaryFieldContainsDigits() { return primaryFieldContainsDigits; }
    public void setPrimaryFieldContainsDigits(Boolean value) { this.primaryFieldContainsDigits = value; }
    public Boolean getPrimaryFieldContainsLowercase() { return primaryFieldContainsLowercase; }
    public void setPrimaryFieldContainsLowercase(Boolean value) { this.primaryFieldContainsLowercase = value; }
    public Boolean getPrimaryFieldContainsUppercase() { return primaryFieldContainsUppercase; }
    public void setPrimaryFieldContainsUppercase(Boolean value) { this.primaryFieldContainsUppercase = value; }
    public Boolean getPrimaryFieldContainsNonLatin() { return primaryFieldContainsNonLatin; }
    public void setPrimaryFieldContainsNonLatin(Boolean value) { this.primaryFieldContainsNonLatin = value; }
    public Boolean getPrimaryFieldValidLength() { return primaryFieldValidLength; }
    public void setPrimaryFieldValidLength(Boolean value) { this.primaryFieldValidLength = value; }
    public Boolean getPrimaryFieldValidCharacters() { return primaryFieldValidCharacters; }
    public void setPrimaryFieldValidCharacters(Boolean value) { this.primaryFieldValidCharacters = value; }
    public Boolean getSecondaryFieldPresent() { return secondaryFieldPresent; }
    public void setSecondaryFieldPresent(Boolean value) { this.secondaryFieldPresent = value; }
    public Boolean getSecondaryFieldContainsLetters() { return secondaryFieldContainsLetters; }
    public void setSecondaryFieldContainsLetters(Boolean value) { this.secondaryFieldContainsLetters = value; }
    public Boolean getSecondaryFieldContainsWhitespace() { return secondaryFieldContainsWhitespace; }
    public void setSecondaryFieldContainsWhitespace(Boolean value) { this.secondaryFieldContainsWhitespace = value; }
    public Boolean getSecondaryFieldContainsPunctuation() { return secondaryFieldContainsPunctuation; }
    public void setSecondaryFieldContainsPunctuation(Boolean value) { this.secondaryFieldContainsPunctuation = value; }
    public Boolean getSecondaryFieldContainsSymbols() { return secondaryFieldContainsSymbols; }
    public void setSecondaryFieldContainsSymbols(Boolean value) { this.secondaryFieldContainsSymbols = value; }
    public Boolean getSecondaryFieldContainsDigits() { return secondaryFieldContainsDigits; }
    public void setSecondaryFieldContainsDigits(Boolean value) { this.secondaryFieldContainsDigits = value; }
    public Boolean getSecondaryFieldContainsLowercase() { return secondaryFieldContainsLowercase; }
    public void setSecondaryFieldContainsLowercase(Boolean value) { this.secondaryFieldContainsLowercase = value; }
    public Boolean getSecondaryFieldContainsUppercase() { return secondaryFieldContainsUppercase; }
    public void setSecondaryFieldContainsUppercase(Boolean value) { this.secondaryFieldContainsUppercase = value; }
    public Boolean getSecondaryFieldContainsNonLatin() { return secondaryFieldContainsNonLatin; }
    public void setSecondaryFieldContainsNonLatin(Boolean value) { this.secondaryFieldContainsNonLatin = value; }
    public Boolean getSecondaryFieldValidLength() { return secondaryFieldValidLength; }
    public void setSecondaryFieldValidLength(Boolean value) { this.secondaryFieldValidLength = value; }
    public Boolean getSecondaryFieldValidCharacters() { return secondaryFieldValidCharacters; }
    public void setSecondaryFieldValidCharacters(Boolean value) { this.secondaryFieldValidCharacters = value; }
    public Boolean getTertiaryFieldPresent() { return tertiaryFieldPresent; }
    public void setTertiaryFieldPresent(Boolean value) { this.tertiaryFieldPresent = value; }
    public Boolean getTertiaryFieldContainsLetters() { return tertiaryFieldContainsLetters; }
    public void setTertiaryFieldContainsLetters(Boolean value) { this.tertiaryFieldContainsLetters = value; }
    public Boolean getTertiaryFieldContainsWhitespace() { return tertiaryFieldContainsWhitespace; }
    public void setTertiaryFieldContainsWhitespace(Boolean value) { this.tertiaryFieldContainsWhitespace = value; }
    public Boolean getTertiaryFieldContainsPunctuation() { return tertiaryFieldContainsPunctuation; }
    public void setTertiaryFieldContainsPunctuation(Boolean value) { this.tertiaryFieldContainsPunctuation = value; }
    public Boolean getTertiaryFieldContainsSymbols() { return tertiaryFieldContainsSymbols; }
    public void setTertiaryFieldContainsSymbols(Boolean value) { this.tertiaryFieldContainsSymbols = value; }
    public Boolean getTertiaryFieldContainsDigits() { return tertiaryFieldContainsDigits; }
    public void setTertiaryFieldContainsDigits(Boolean value) { this.tertiaryFieldContainsDigits = value; }
    public Boolean getTertiaryFieldContainsLowercase() { return tertiaryFieldContainsLowercase; }
    public void setTertiaryFieldContainsLowercase(Boolean value) { this.tertiaryFieldContainsLowercase = value; }
    public Boolean getTertiaryFieldContainsUppercase() { return tertiaryFieldContainsUppercase; }
    public void setTertiaryFieldContainsUppercase(Boolean value) { this.tertiaryFieldContainsUppercase = value; }
    public Boolean getTertiaryFieldContainsNonLatin() { return tertiaryFieldContainsNonLatin; }
    public void setTertiaryFieldContainsNonLatin(Boolean value) { this.tertiaryFieldContainsNonLatin = value; }
    public Boolean getTertiaryFieldValidLength() { return tertiaryFieldValidLength; }
    public void setTertiaryFieldValidLength(Boolean value) { this.tertiaryFieldValidLength = value; }
    public Boolean getTertiaryFieldValidCharacters() { return tertiaryFieldValidCharacters; }
    public void setTertiaryFieldValidCharacters(Boolean value) { this.tertiaryFieldValidCharacters = value; }
    public Boolean getDocumentDetailsPresent() { return documentDetailsPresent; }
    public void setDocumentDetailsPresent(Boolean value) { this.documentDetailsPresent = value; }
    public Boolean getDocumentDetailsContainsLetters() { return documentDetailsContainsLetters; }
    public void setDocumentDetailsContainsLetters(Boolean value) { this.documentDetailsContainsLetters = value; }
    public Boolean getDocumentDetailsContainsWhitespace() { return documentDetailsContainsWhitespace; }
    public void setDocumentDetailsContainsWhitespace(Boolean value) { this.documentDetailsContainsWhitespace = value; }
    public Boolean getDocumentDetailsContainsPunctuation() { return documentDetailsContainsPunctuation; }
    public void setDocumentDetailsContainsPunctuation(Boolean value) { this.documentDetailsContainsPunctuation = value; }
    public Boolean getDocumentDetailsContainsSymbols() { return documentDetailsContainsSymbols; }
    public void setDocumentDetailsContainsSymbols(Boolean value) { this.documentDetailsContainsSymbols = value; }
    public Boolean getDocumentDetailsContainsDigits() { return documentDetailsContainsDigits; }
    public void setDocumentDetailsContainsDigits(Boolean value) { this.documentDetailsContainsDigits = value; }
    public Boolean getDocumentDetailsContainsLowercase() { return documentDetailsContainsLowercase; }
    public void setDocumentDetailsContainsLowercase(Boolean value) { this.documentDetailsContainsLowercase = value; }
    public Boolean getDocumentDetailsContainsUppercase() { return documentDetailsContainsUppercase; }
    public void setDocumentDetailsContainsUppercase(Boolean value) { this.documentDetailsContainsUppercase = value; }
    public Boolean getDocumentDetailsContainsNonLatin() { return documentDetailsContainsNonLatin; }
    public void setDocumentDetailsContainsNonLatin(Boolean value) { this.documentDetailsContainsNonLatin = value; }
    public Boolean getDocumentDetailsValidLength() { return documentDetailsValidLength; }
    public void setDocumentDetailsValidLength(Boolean value) { this.documentDetailsValidLength = value; }
    public Boolean getDocumentDetailsValidCharacters() { return documentDetailsValidCharacters; }
    public void setDocumentDetailsValidCharacters(Boolean value) { this.documentDetailsValidCharacters = value; }
    public Boolean getFullNamePresent() { return fullNamePresent; }
    public void setFullNamePresent(Boolean value) { this.fullNamePresent = value; }
    public Boolean getFullNameContainsLetters() { return fullNameContainsLetters; }
    public void setFullNameContainsLetters(Boolean value) { this.fullNameContainsLetters = value; }
    public Boolean getFullNameContainsWhitespace() { return fullNameContainsWhitespace; }
    public void setFullNameContainsWhitespace(Boolean value) { this.fullNameContainsWhitespace = value; }
    public Boolean getFullNameContainsPunctuation() { return fullNameContainsPunctuation; }
    public void setFullNameContainsPunctuation(Boolean value) { this.fullNameContainsPunctuation = value; }
    public Boolean getFullNameContainsSymbols() { return fullNameContainsSymbols; }
    public void setFullNameContainsSymbols(Boolean value) { this.fullNameContainsSymbols = value; }
    public Boolean getFullNameContainsDigits() { return fullNameContainsDigits; }
    public void setFullNameContainsDigits(Boolean value) { this.fullNameContainsDigits = value; }
    public Boolean getFullNameContainsLowercase() { return fullNameContainsLowercase; }
    public void setFullNameContainsLowercase(Boolean value) { this.fullNameContainsLowercase = value; }
    public Boolean getFullNameContainsUppercase() { return fullNameContainsUppercase; }
    public void setFullNameContainsUppercase(Boolean value) { this.fullNameContainsUppercase = value; }
    public Boolean getFullNameContainsNonLatin() { return fullNameContainsNonLatin; }
    public void setFullNameContainsNonLatin(Boolean value) { this.fullNameContainsNonLatin = value; }
    public Boolean getFullNameValidLength() { return fullNameValidLength; }
    public void setFullNameValidLength(Boolean value) { this.fullNameValidLength = value; }
    public Boolean getFullNameValidCharacters() { return fullNameValidCharacters; }
    public void setFullNameValidCharacters(Boolean value) { this.fullNameValidCharacters = value; }
    public Boolean getOtherNamesPresent() { return otherNamesPresent; }
    public void setOtherNamesPresent(Boolean value) { this.otherNamesPresent = value; }
    public Boolean getOtherNamesContainsLetters() { return otherNamesContainsLetters; }
    public void setOtherNamesContainsLetters(Boolean value) { this.otherNamesContainsLetters = value; }
    public Boolean getOtherNamesContainsWhitespace() { return otherNamesContainsWhitespace; }
    public void setOtherNamesContainsWhitespace(Boolean value) { this.otherNamesContainsWhitespace = value; }
    public Boolean getOtherNamesContainsPunctuation() { return otherNamesContainsPunctuation; }
    public void setOtherNamesContainsPunctuation(Boolean value) { this.otherNamesContainsPunctuation = value; }
    public Boolean getOtherNamesContainsSymbols() { return otherNamesContainsSymbols; }
    public void setOtherNamesContainsSymbols(Boolean value) { this.otherNamesContainsSymbols = value; }
    public Boolean getOtherNamesContainsDigits() { return otherNamesContainsDigits; }
    public void setOtherNamesContainsDigits(Boolean value) { this.otherNamesContainsDigits = value; }
    public Boolean getOtherNamesContainsLowercase() { return otherNamesContainsLowercase; }
    public void setOtherNamesContainsLowercase(Boolean value) { this.otherNamesContainsLowercase = value; }
    public Boolean getOtherNamesContainsUppercase() { return otherNamesContainsUppercase; }
    public void setOtherNamesContainsUppercase(Boolean value) { this.otherNamesContainsUppercase = value; }
    public Boolean getOtherNamesContainsNonLatin() { return otherNamesContainsNonLatin; }
    public void setOtherNamesContainsNonLatin(Boolean value) { this.otherNamesContainsNonLatin = value; }
    public Boolean getOtherNamesValidLength() { return otherNamesValidLength; }
    public void setOtherNamesValidLength(Boolean value) { this.otherNamesValidLength = value; }
    public Boolean getOtherNamesValidCharacters() { return otherNamesValidCharacters; }
    public void setOtherNamesValidCharacters(Boolean value) { this.otherNamesValidCharacters = value; }
    public Boolean getNumberFieldPresent() { return numberFieldPresent; }
    public void setNumberFieldPresent(Boolean value) { this.numberFieldPresent = value; }
    public Boolean getNumberFieldContainsLetters() { return numberFieldContainsLetters; }
    public void setNumberFieldContainsLetters(Boolean value) { this.numberFieldContainsLetters = value; }
    public Boolean getNumberFieldContainsWhitespace() { return numberFieldContainsWhitespace; }
    public void setNumberFieldContainsWhitespace(Boolean value) { this.numberFieldContainsWhitespace = value; }
    public Boolean getNumberFieldContainsPunctuation() { return numberFieldContainsPunctuation; }
    public void setNumberFieldContainsPunctuation(Boolean value) { this.numberFieldContainsPunctuation = value; }
    public Boolean getNumberFieldContainsSymbols() { return numberFieldContainsSymbols; }
    public void setNumberFieldContainsSymbols(Boolean value) { this.numberFieldContainsSymbols = value; }
    public Boolean getNumberFieldContainsDigits() { return numberFieldContainsDigits; }
    public void setNumberFieldContainsDigits(Boolean value) { this.numberFieldContainsDigits = value; }
    public Boolean getNumberFieldContainsLowercase() { return numberFieldContainsLowercase; }
    public void setNumberFieldContainsLowercase(Boolean value) { this.numberFieldContainsLowercase = value; }
    public Boolean getNumberFieldContainsUppercase() { return numberFieldContainsUppercase; }
    public void setNumberFieldContainsUppercase(Boolean value) { this.numberFieldContainsUppercase = value; }
    public Boolean getNumberFieldContainsNonLatin() { return numberFieldContainsNonLatin; }
    public void setNumberFieldContainsNonLatin(Boolean value) { this.numberFieldContainsNonLatin = value; }
    public Boolean getNumberFieldValidLength() { return numberFieldValidLength; }
    public void setNumberFieldValidLength(Boolean value) { this.numberFieldValidLength = value; }
    public Boolean getNumberFieldValidCharacters() { return numberFieldValidCharacters; }
    public void setNumberFieldValidCharacters(Boolean value) { this.numberFieldValidCharacters = value; }
    public Boolean getIssuerPresent() { return issuerPresent; }
    public void setIssuerPresent(Boolean value) { this.issuerPresent = value; }
    public Boolean getIssuerContainsLetters() { return issuerContainsLetters; }
    public void setIssuerContainsLetters(Boolean value) { this.issuerContainsLetters = value; }
    public Boolean getIssuerContainsWhitespace() { return issuerContainsWhitespace; }
    public void setIssuerContainsWhitespace(Boolean value) { this.issuerContainsWhitespace = value; }
    public Boolean getIssuerContainsPunctuation() { return issuerContainsPunctuation; }
    public void setIssuerContainsPunctuation(Boolean value) { this.issuerContainsPunctuation = value; }
    public Boolean getIssuerContainsSymbols() { return issuerContainsSymbols; }
    public void setIssuerContainsSymbols(Boolean value) { this.issuerContainsSymbols = value; }
    public Boolean getIssuerContainsDigits() { return issuerContainsDigits; }
    public void setIssuerContainsDigits(Boolean value) { this.issuerContainsDigits = value; }
    public Boolean getIssuerContainsLowercase() { return issuerContainsLowercase; }
    public void setIssuerContainsLowercase(Boolean value) { this.issuerContainsLowercase = value; }
    public Boolean getIssuerContainsUppercase() { return issuerContainsUppercase; }
    public void setIssuerContainsUppercase(Boolean value) { this.issuerContainsUppercase = value; }
    public Boolean getIssuerContainsNonLatin() { return issuerContainsNonLatin; }
    public void setIssuerContainsNonLatin(Boolean value) { this.issuerContainsNonLatin = value; }
    public Boolean getIssuerValidLength() { return issuerValidLength; }
    public void setIssuerValidLength(Boolean value) { this.issuerValidLength = value; }
    public Boolean getIssuerValidCharacters() { return issuerValidCharacters; }
    public void setIssuerValidCharacters(Boolean value) { this.issuerValidCharacters = value; }
    public Boolean getTailEntriesPresent() { return tailEntriesPresent; }
    public void setTailEntriesPresent(Boolean value) { this.tailEntriesPresent = value; }
    public Boolean getTailEntriesContainsLetters() { return tailEntriesContainsLetters; }
    public void setTailEntriesContainsLetters(Boolean value) { this.tailEntriesContainsLetters = value; }
    public Boolean getTailEntriesContainsWhitespace() { return tailEntriesContainsWhitespace; }
    public void setTailEntriesContainsWhitespace(Boolean value) { this.tailEntriesContainsWhitespace = value; }
    public Boolean getTailEntriesContainsPunctuation() { return tailEntriesContainsPunctuation; }
    public void setTailEntriesContainsPunctuation(Boolean value) { this.tailEntriesContainsPunctuation = value; }
    public Boolean getTailEntriesContainsSymbols() { return tailEntriesContainsSymbols; }
    public void setTailEntriesContainsSymbols(Boolean value) { this.tailEntriesContainsSymbols = value; }
    public Boolean getTailEntriesContainsDigits() { return tailEntriesContainsDigits; }
    public void setTailEntriesContainsDigits(Boolean value) { this.tailEntriesContainsDigits = value; }
    public Boolean getTailEntriesContainsLowercase() { return tailEntriesContainsLowercase; }
    public void setTailEntriesContainsLowercase(Boolean value) { this.tailEntriesContainsLowercase = value; }
    public Boolean getTailEntriesContainsUppercase() { return tailEntriesContainsUppercase; }
    public void setTailEntriesContainsUppercase(Boolean value) { this.tailEntriesContainsUppercase = value; }
    public Boolean getTailEntriesContainsNonLatin() { return tailEntriesContainsNonLatin; }
    public void setTailEntriesContainsNonLatin(Boolean value) { this.tailEntriesContainsNonLatin = value; }
    public Boolean getTailEntriesValidLength() { return tailEntriesValidLength; }
    public void setTailEntriesValidLength(Boolean value) { this.tailEntriesValidLength = value; }
    public Boolean getTailEntriesValidCharacters() { return tailEntriesValidCharacters; }
    public void setTailEntriesValidCharacters(Boolean value) { this.tailEntriesValidCharacters = value; }
    public Boolean getPersonNamesPresent() { return personNamesPresent; }
    public void setPersonNamesPresent(Boolean value) { this.personNamesPresent = value; }
    public Boolean getPersonNamesContainsLetters() { return personNamesContainsLetters; }
    public void setPersonNamesContainsLetters(Boolean value) { this.personNamesContainsLetters = value; }
    public Boolean getPersonNamesContainsWhitespace() { return personNamesContainsWhitespace; }
    public void setPersonNamesContainsWhitespace(Boolean value) { this.personNamesContainsWhitespace = value; }
    public Boolean getPersonNamesContainsPunctuation() { return personNamesContainsPunctuation; }
    public void setPersonNamesContainsPunctuation(Boolean value) { this.personNamesContainsPunctuation = value; }
    public Boolean getPersonNamesContainsSymbols() { return personNamesContainsSymbols; }
    public void setPersonNamesContainsSymbols(Boolean value) { this.personNamesContainsSymbols = value; }
    public Boolean getPersonNamesContainsDigits() { return personNamesContainsDigits; }
    public void setPersonNamesContainsDigits(Boolean value) { this.personNamesContainsDigits = value; }
    public Boolean getPersonNamesContainsLowercase() { return personNamesContainsLowercase; }
    public void setPersonNamesContainsLowercase(Boolean value) { this.personNamesContainsLowercase = value; }
    public Boolean getPersonNamesContainsUppercase() { return personNamesContainsUppercase; }
    public void setPersonNamesContainsUppercase(Boolean value) { this.personNamesContainsUppercase = value; }
    public Boolean getPersonNamesContainsNonLatin() { return personNamesContainsNonLatin; }
    public void setPersonNamesContainsNonLatin(Boolean value) { this.personNamesContainsNonLatin = value; }
    public Boolean getPersonNamesValidLength() { return personNamesValidLength; }
    public void setPersonNamesValidLength(Boolean value) { this.personNamesValidLength = value; }
    public Boolean getPersonNamesValidCharacters() { return personNamesValidCharacters; }
    public void setPersonNamesValidCharacters(Boolean value) { this.personNamesValidCharacters = value; }
    public Boolean getFullNameContainsSeparators() { return fullNameContainsSeparators; }
    public void setFullNameContainsSeparators(Boolean value) { this.fullNameContainsSeparators = value; }
    public Boolean getFullNameContainsFillers() { return fullNameContainsFillers; }
    public void setFullNameContainsFillers(Boolean value) { this.fullNameContainsFillers = value; }
    public Boolean getOtherNamesContainsSeparators() { return otherNamesContainsSeparators; }
    public void setOtherNamesContainsSeparators(Boolean value) { this.otherNamesContainsSeparators = value; }
    public Boolean getOtherNamesContainsFillers() { return otherNamesContainsFillers; }
    public void setOtherNamesContainsFillers(Boolean value) { this.otherNamesContainsFillers = value; }
    /**
     * An unset count reads as null, not zero.
     */
    public Integer getOtherNamesCount() { return otherNamesCount; }
    public void setOtherNamesCount(Integer value) { this.otherNamesCount = value; }
    public Integer getTailEntriesCount() { return tailEntriesCount; }
    public void setTailEntriesCount(Integer value) { this.tailEntriesCount = value; }
    public Integer getPersonNamesCount() { return personNamesCount; }
    public void setPersonNamesCount(Integer value) { this.personNamesCount = value; }
    public Boolean getCompositeDataPresent() { return compositeDataPresent; }
    public void setCompositeDataPresent(Boolean value) { this.compositeDataPresent = value; }
    public Boolean getFullDatePresent() { return fullDatePresent; }
    public void setFullDatePresent(Boolean value) { this.fullDatePresent = value; }
    /**
     * Unboxing this into an int throws a NullPointerException if no year was set.
     */
    public Integer getFullDateYear() { return fullDateYear; }
    public void setFullDateYear(Integer value) { this.fullDateYear = value; }
    public Boolean getEntriesNotEmpty() { return entriesNotEmpty; }
    public void setEntriesNotEmpty(Boolean value) { this.entriesNotEmpty = value; }
    public Boolean getEntriesPresent() { return entriesPresent; }
    public void setEntriesPresent(Boolean value) { this.entriesPresent = value; }
    /**
     * Returns the stored list itself, or null if none was set.
     */
    public java.util.List<Integer> getExtraValues() { return extraValues; }
    /**
     * Keeps the caller's list itself; passing null clears it.
     */
    public void setExtraValues(java.util.List<Integer> value) { this.extraValues = value; }
    public Boolean getFullNameStartsWithPrimaryName() { return fullNameStartsWithPrimaryName; }
    public void setFullNameStartsWithPrimaryName(Boolean value) { this.fullNameStartsWithPrimaryName = value; }
    public Boolean getFullNameContainsPrimaryName() { return fullNameContainsPrimaryName; }
    public void setFullNameContainsPrimaryName(Boolean value) { this.fullNameContainsPrimaryName = value; }
    public Boolean getFullNameStartsWithSecondaryName() { return fullNameStartsWithSecondaryName; }
    public void setFullNameStartsWithSecondaryName(Boolean value) { this.fullNameStartsWithSecondaryName = value; }
    public Boolean getFullNameContainsSecondaryName() { return fullNameContainsSecondaryName; }
    public void setFullNameContainsSecondaryName(Boolean value) { this.fullNameContainsSecondaryName = value; }
    public Boolean getOtherNamesContainPrimaryName() { return otherNamesContainPrimaryName; }
    public void setOtherNamesContainPrimaryName(Boolean value) { this.otherNamesContainPrimaryName = value; }
    public Boolean getOtherNamesContainSecondaryName() { return otherNamesContainSecondaryName; }
    public void setOtherNamesContainSecondaryName(Boolean value) { this.otherNamesContainSecondaryName = value; }
    public Boolean getNumberFieldMatchesMrz() { return numberFieldMatchesMrz; }
    public void setNumberFieldMatchesMrz(Boolean value) { this.numberFieldMatchesMrz = value; }
}
