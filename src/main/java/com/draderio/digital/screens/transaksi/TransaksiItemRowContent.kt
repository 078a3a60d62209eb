/*
 * Draws one quantity control row for a transaction item: a minus box, an editable number field and
 * a plus box. Each control's callback is built by a handler function from the item, the context
 * and the screen's shared MutableState holders. Those holders include cart items, products, the
 * pending-delete id and the delete-dialog flag. Because they are shared, any handler writing to
 * them changes state that the rest of the screen sees.
 */
package com.draderio.digital.screens.transaksi

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.Product
import com.draderio.digital.screens.penjualan.CartItem

// Row content for one transaction item: -/+ buttons around an editable quantity field
internal class TransaksiItemRowContent(

    private val cardColor: Color,

    private val item: TransactionItem,

    private val context: Context,

    private val cartItems: MutableState<List<CartItem>>,

    private val itemPendingDeleteId: MutableState<Long>,

    private val showDeleteConfirmDialog: MutableState<Boolean>,

    private val textDark: Color,

    private val isDark: Boolean,

    private val products: MutableState<List<Product>>

) {

    

    /**
     * As an invoke operator, an instance is drawn by calling it like a composable function, e.g.
     * TransaksiItemRowContent(...)().
     */
    @Composable
    operator fun invoke() {

        // The children sit side by side, 2 dp apart, with the controls centred vertically.
        Row(

            modifier = Modifier.padding(2.dp),

            horizontalArrangement = Arrangement.spacedBy(2.dp),

            verticalAlignment = Alignment.CenterVertically

        ) {

            // Decrement Button

            Box(

                modifier = Modifier

                    .size(34.dp)

                    .background(cardColor, RoundedCornerShape(8.dp))

                    .clickable(

                        onClick = remember(item, context) {

                            // decrementClickHandler runs inside remember's calculation, so it must
                            // return the click lambda itself. It is called again only when item or
                            // context changes. The MutableState holders are not keys: they are
                            // stable objects, so the cached lambda still sees their latest values.
                            decrementClickHandler(

                                item,

                                context,

                                cartItems,

                                itemPendingDeleteId,

                                showDeleteConfirmDialog

                            )

                        }

                    ),

                contentAlignment = Alignment.Center

            ) {

                Text(

                    "\u2212",

                    color = textDark,

                    fontWeight = FontWeight.ExtraBold,

                    fontSize = 16.sp

                )

            }

            

            // Quantity Display - editable TextField

            val quantity = item.quantity
            // The text state is keyed on the item's quantity, so any change to quantity replaces
            // it with fresh text. For example, if the user has typed "7" and plus then moves
            // quantity from 3 to 4, the field shows "4" and the typed text is discarded. Text the
            // user edits stays in this state until quantity changes.
            val textQty = remember(quantity) { mutableStateOf(quantity.toString()) }



            Box(

                modifier = Modifier

                    .width(46.dp)

                    .height(34.dp)

                    .background(cardColor, RoundedCornerShape(6.dp)),

                contentAlignment = Alignment.Center

            ) {

                // KeyboardType.Number only asks for a numeric keyboard. Any string can still
                // arrive, and it goes to the handler with no check here. The text colour follows
                // isDark rather than textDark.
                BasicTextField(

                    value = textQty.value,

                    onValueChange = remember(textQty, item, context) {

                        // qtyChangeHandler also builds its callback once per key set. Because
                        // textQty is a key, a quantity change that creates new text state also
                        // rebuilds this callback against that new state.
                        qtyChangeHandler(context, item, textQty, products, itemPendingDeleteId, showDeleteConfirmDialog, cartItems)

                    },

                    modifier = Modifier.fillMaxWidth(),

                    textStyle = LocalTextStyle.current.copy(

                        color = if (isDark) Color.White else Color.Black,

                        fontWeight = FontWeight.Bold,

                        fontSize = 13.sp,

                        textAlign = TextAlign.Center

                    ),

                    keyboardOptions = KeyboardOptions(

                        keyboardType = KeyboardType.Number

                    ),

                    singleLine = true

                )

            }

            

            // Increment Button

            Box(

                modifier = Modifier

                    .size(34.dp)

                    .background(cardColor, RoundedCornerShape(8.dp))

                    .clickable(

                        onClick = remember(item, context) {

                            // The plus callback is cached on item and context in the same way as
                            // the minus one. Its handler receives products and cartItems but not
                            // the delete-dialog state.
                            incrementClickHandler(item, context, products, cartItems)

                        }

                    ),

                contentAlignment = Alignment.Center

            ) {

                Text(

                    "+",

                    color = textDark,

                    fontWeight = FontWeight.ExtraBold,

                    fontSize = 16.sp

                )

            }

        }

    }
}
