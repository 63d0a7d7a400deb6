package app.usb

/**
 * UsbEventConstants
 */
object UsbEventConstants {
    /**
     * vendor id
     */
    const val vendorId: Int = 0x302

    /**
     * product id
     */
    const val productId: Int = 0x483

    /**
     * vendor id of the HW 6DoF device, the maker's USB vendor id
     */
    const val hw6dofVendorId: Int = 0x12D1

    /**
     * usb event action
     */
    const val usbEventAction: String = "nolo_usb_event"

    /**
     * attachedState: Int = 1
     */
    const val attachedState: Int = 1

    /**
     * detachedState: Int = 2
     */
    const val detachedState: Int = 2

    /**
     * invalidValue: Int = -1
     */
    const val invalidValue: Int = -1
}
