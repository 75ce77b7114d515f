// Stand-in for XPopup's popup settings (not served): f = dismiss on a touch outside, c = dim background.
package v9

class b_2 {
    var f = true
    var c = true
}
