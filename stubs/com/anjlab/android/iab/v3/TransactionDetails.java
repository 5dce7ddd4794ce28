// Stand-in for anjlab's TransactionDetails (com.anjlab.android.iab.v3): a purchase's details. The
// stand-in store makes no purchase, so none is made.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
