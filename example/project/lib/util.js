var util = {
	version: "1.0",
	/** @param {String} text */
	shout: function(text) {
		return text.toUpperCase();
	}
};

function utilFormat(value) {
	return "" + value;
}
