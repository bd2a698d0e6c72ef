/*
 * Rejects a chip whose title is exactly one space; any other title, including an empty one,
 * passes.
 */
package tk.vallatia.utils;

import com.tylersuehr.chips.Chip;
import com.tylersuehr.chips.ChipsInputLayout;

public class CustomChipValidator implements ChipsInputLayout.ChipValidator {
    @Override
    public boolean validate(Chip chip) {
        return !chip.getTitle().equals(" ");
    }
}
