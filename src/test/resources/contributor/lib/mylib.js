/**
 * Greets someone.
 * @param {String} who
 * @return {String}
 */
function libGreet(who) {
	return "Hello " + who;
}

var libVersion = "1.0";
