/*
 * Draws one subscription plan as a centred column: title, current price, struck-through original
 * price, a discount badge and a round selection marker. The isSelected flag switches the price,
 * badge and marker between two colour sets and adds a dot to the marker when selected. Content is
 * an extension on ColumnScope, so it can only be called where a ColumnScope receiver is available,
 * such as inside a Column.
 */
package com.draderio.digital.screens.lainnya

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the plan and selection flag that every part of Content reads; both are immutable, so
 * showing a different selection needs a new instance.
 */
class UpgradeScreenPlanCard(
    private val plan: SubscriptionPlan,
    private val isSelected: Boolean
) {
    @Composable
    fun ColumnScope.Content() {
        // Padding comes before fillMaxWidth, so the 10.dp sits outside the content and the column
        // fills the remaining width.
        Column(
            modifier = Modifier
                .padding(10.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = plan.title,
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp,
                color = Color(0xFF1E293B)
            )
            
            Spacer(modifier = Modifier.height(4.dp))
            
            // Only the price, badge and marker change with isSelected; the title and original
            // price look the same either way.
            Text(
                text = plan.priceStr,
                fontWeight = FontWeight.ExtraBold,
                fontSize = 14.sp,
                color = if (isSelected) Color(0xFFF59E0B) else Color(0xFF3B82F6)
            )
            // Shown struck through next to priceStr, so the two strings are meant to be read as
            // old and new price.
            Text(
                text = plan.originalPriceStr,
                fontSize = 10.sp,
                textDecoration = TextDecoration.LineThrough,
                color = Color(0xFF94A3B8)
            )
            
            Spacer(modifier = Modifier.height(6.dp))
            
            // The background is applied before the padding, so the rounded shaded area also covers
            // the 6.dp and 2.dp inner padding around the badge text.
            Box(
                modifier = Modifier
                    .background(
                        if (isSelected) Color(0xFFFDE68A) else Color(0xFFEFF6FF),
                        RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            ) {
                Text(
                    text = plan.discountBadge,
                    fontWeight = FontWeight.Bold,
                    fontSize = 9.sp,
                    color = if (isSelected) Color(0xFFD97706) else Color(0xFF2563EB)
                )
            }
            
            Spacer(modifier = Modifier.height(10.dp))
            
            // The 16.dp circle is filled when selected, with a zero-width transparent border; when
            // unselected it is white with a 1.5.dp grey ring.
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .background(
                        if (isSelected) Color(0xFFF59E0B) else Color.White,
                        CircleShape
                    )
                    .border(
                        if (isSelected) BorderStroke(0.dp, Color.Transparent) else BorderStroke(1.5.dp, Color(0xFFCBD5E1)),
                        CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The 6.dp white dot appears only when selected, and contentAlignment keeps it
                // centred in the 16.dp circle, leaving a 5.dp coloured ring.
                if (isSelected) {
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .background(Color.White, CircleShape)
                    )
                }
            }
        }
    }
}
