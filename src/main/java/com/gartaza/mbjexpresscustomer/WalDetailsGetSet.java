/*
 * Immutable holder for a wallet row that keeps only the credit, debit and creation time, all as
 * the strings it was given.
 */
package com.gartaza.mbjexpresscustomer;

/**
 * One wallet entry: a credit or a debit.
 */
public class WalDetailsGetSet {
    private final String credit, debit, createdat;

    public WalDetailsGetSet(String id, String customerid, String credit, String debit, String createdat,
                            String updatedat) {
        this.credit = credit;
        this.debit = debit;
        this.createdat = createdat;
    }

    public String getCredit() { return credit; }
    public String getDebit() { return debit; }
    public String getCreatedat() { return createdat; }
}
